/*
 * Splits a document's pages into sections by boundary conditions and turns each section into a
 * ClassifiedDocument carrying the index values resolved on its pages. A single class is split in
 * one pass. A class set is split in two levels: first by the set's own boundary, then each set
 * section is wrapped as a NestedDocument and split again by every DocumentClass in the set, with
 * the set's index values passed down as known values. Pages found at the second level are mapped
 * back to the original document's pages before being returned. Every page of every section is
 * marked as classified to the classifier that produced it.
 */
package com.valdador.barcodereader.classify.boundary;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.valdador.barcodereader.classify.ClassifiedDocument;
import com.valdador.barcodereader.classify.Classifier;
import com.valdador.barcodereader.classify.DocumentClass;
import com.valdador.barcodereader.classify.DocumentClassClassifier;
import com.valdador.barcodereader.classify.DocumentClassSet;
import com.valdador.barcodereader.classify.boundary.support.LastPageBoundaryCondition;
import com.valdador.barcodereader.classify.index.Index;
import com.valdador.barcodereader.classify.index.IndexValue;
import com.valdador.barcodereader.classify.index.support.IndexSet;
import com.valdador.barcodereader.classify.index.support.IndexValueSet;
import com.valdador.barcodereader.classify.index.support.IndexedPageSet;
import com.valdador.barcodereader.document.Document;
import com.valdador.barcodereader.document.Page;
import com.valdador.barcodereader.document.PageNotFoundException;
import com.valdador.barcodereader.document.PageSet;
import com.valdador.barcodereader.document.support.NestedDocument;
import com.valdador.barcodereader.document.support.NestedDocumentPage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BoundaryDocumentClassClassifier
    implements DocumentClassClassifier
{

    private static final Logger logger = LoggerFactory.getLogger(BoundaryDocumentClassClassifier.class);

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<ClassifiedDocument> classifyDocumentPages(Document document, DocumentClass documentClass)
    {
        Validate.notNull(document);
        Validate.notNull(documentClass);

        return doClassifyPages(document, documentClass);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Multimap<DocumentClass, ClassifiedDocument> classifyDocumentPages(Document document,
                                                                             DocumentClassSet documentClassSet)
    {
        Validate.notNull(document);
        Validate.notNull(documentClassSet);
        Multimap<DocumentClass, ClassifiedDocument> multimap = ArrayListMultimap.create();

        // Identify the top document set
        List<ClassifiedDocument> setDocuments = doClassifyPages(document, documentClassSet);

        // Each set of documents
        for (ClassifiedDocument setDocument : setDocuments)
        {
            // Wrapping - create a new subdocument based on found class
            NestedDocument subDocument = new NestedDocument(document, setDocument.getPages());

            // Identify document classes
            for (DocumentClass documentClass : documentClassSet.getDocumentClasses())
            {
                // Each class scans only the pages of this set section, so section indexes here are
                // positions within the set section, and it resolves its indexes with the set's
                // values passed as known values.
                List<ClassifiedDocument> classDocuments =
                                doClassifyPages(subDocument, documentClass, setDocument.getIndexesValues());
                // Unwrap the already identified documents from the new subdocuments
                for (ClassifiedDocument classDocument : classDocuments)
                {
                    // The class document's pages belong to the nested document, so a fresh
                    // ClassifiedDocument over the original document is built; the cast holds only
                    // while the nested document's pages are NestedDocumentPage instances.
                    ClassifiedDocument unwraped = new ClassifiedDocument(document);
                    for (Page page : classDocument)
                    {
                        unwraped.addPage(((NestedDocumentPage) page).getSourcePage());
                    }

                    // Only the class-level index values are copied; the set-level values are not
                    // added to the unwrapped document.
                    for (IndexValue<?> indexValue : classDocument.getIndexesValues())
                    {
                        unwraped.addIndexValue(indexValue);
                    }

                    // ArrayListMultimap keeps duplicates and insertion order, so one DocumentClass
                    // collects documents from every set section in the order they were found.
                    multimap.put(documentClass, unwraped);
                }
            }
        }

        return multimap;
    }

    private List<ClassifiedDocument> doClassifyPages(Document document, Classifier classifier)
    {
        // A null known-value set makes resolveIndexes work on the section pages alone.
        return doClassifyPages(document, classifier, null);
    }

    private List<ClassifiedDocument> doClassifyPages(Document document, Classifier classifier, IndexValueSet knownIndexes)
    {
        List<ClassifiedDocument> documents = new ArrayList<ClassifiedDocument>();

        // Identify sections in the documents
        List<Section> sections = resolveSections(document, classifier.getBoundary());
        // All sections are resolved before any page is marked, so marking does not change how this
        // call cuts the document.
        for (Section section : sections)
        {
            // Mark all section pages as already classified
            markPagesAsClassified(document, section, classifier);
            // And make it a separate sub-document
            documents.add(createDocumentFromSection(document, section, classifier.getIndexes(), knownIndexes));
        }

        return documents;
    }

    private void markPagesAsClassified(Document document, Section section, Classifier classifier)
    {
        int startIndex = section.getStartIndex();
        int endIndex = section.getEndIndex(); // Inclusive end
        // Both bounds are inclusive, so a section 2:4 marks pages 2, 3 and 4. A modifier may move a
        // bound past the document's pages; those are skipped, as in getSectionPages.
        for (int i = Math.max(startIndex, 0); i <= Math.min(endIndex, document.getSize() - 1); i++)
        {
            Page page = document.getPage(i);
            page.classifiedTo(classifier);
        }
    }

    private List<Section> resolveSections(PageSet pages, Boundary boundary)
    {
        List<Section> sections = new ArrayList<Section>();
        Section currentSection = null;

        // Walks the pages once with at most one open section. Only the first matching condition
        // counts, and Boundary sorts conditions lowest order first. Example with pages 0 to 4: a
        // start condition with modifier 0 on page 1 opens Section(1), and an end condition with
        // inclusiveEnd false and modifier 0 on page 3 closes it at 2, after which page 3 is tried
        // again as a start.
        for (int i = 0; i < pages.getSize(); i++)
        {
            Page page = pages.getPage(i);
            if (currentSection == null)
            {
                List<BoundaryCondition> conditions = boundary.matchingStartCondition(page);
                if (!conditions.isEmpty())
                {
                    BoundaryCondition condition = conditions.get(0);
                    logger.debug("Start condition START [{}] fulfilled for page: {}", condition, page);
                    // The modifier shifts the start relative to the matching page, so modifier 1
                    // on page 1 starts the section at 2; the value is not range-checked here.
                    currentSection = new Section(i + condition.getModifier());
                    // A section opened on the last page can close only through a
                    // LastPageBoundaryCondition among that page's end conditions; otherwise it
                    // stays open and is dropped with the warning below.
                    if (isLastPage(pages, i))
                    {
                        conditions = boundary.matchingEndCondition(page);
                        if (conditions != null && fulfilledLastPageCondition(conditions))
                        {
                            addNewSection(sections, page, getLastPageCondition(conditions), currentSection, i);
                            currentSection = null;
                        }
                    }
                }
            }
            else
            {
                // The page that opened the section is never tested against end conditions here,
                // only the pages after it.
                List<BoundaryCondition> conditions = boundary.matchingEndCondition(page);
                if (!conditions.isEmpty())
                {
                    BoundaryCondition condition = conditions.get(0);
                    addNewSection(sections, page, condition, currentSection, i);
                    // With currentSection cleared, the next visited page, or this same page after
                    // the decrement below, goes through the start branch. With an inclusive end,
                    // the page stays in the closed section and is not reconsidered.
                    currentSection = null;

                    // The page ending the section is checked again as a possible start of the next one
                    if (!condition.inclusiveEnd())
                        i--;
                }
            }
        }

        // A section still open when the pages run out has no end and is not added to the result.
        if (currentSection != null)
        {
            logger.warn("Condition ending section has not been fulfilled [{}] - incorrect definition of the boundaries of the document",
                        currentSection);
        }

        return sections;
    }

    private boolean isLastPage(PageSet pages, int i)
    {
        return i == pages.getSize() - 1;
    }

    private BoundaryCondition getLastPageCondition(List<BoundaryCondition> conditions)
    {
        for (BoundaryCondition condition : conditions)
        {
            if (condition instanceof LastPageBoundaryCondition)
            {
                return condition;
            }
        }
        return null;
    }

    private boolean fulfilledLastPageCondition(List<BoundaryCondition> conditions)
    {
        return getLastPageCondition(conditions) != null;
    }

    private void addNewSection(List<Section> sections, Page page, BoundaryCondition condition, Section currentSection, int i)
    {
        logger.debug("End condition END [{}] fulfilled for page: {}", condition, page);
        currentSection.end(getEndCondition(condition, i, page));
        logger.debug("Designated section [{}:{}]", currentSection.getStartIndex(), currentSection.getEndIndex());
        sections.add(currentSection);
    }

    private int getEndCondition(BoundaryCondition condition, int i, Page page)
    {
        // Example: an end condition on page 5 with modifier 0 gives 5 when inclusive and 4 when
        // not, and modifier -1 lowers each by one. The result may fall below the start or outside
        // the document; Section iteration and getSectionPages tolerate both.
        return (condition.inclusiveEnd() ? i : i - 1) + condition.getModifier();
    }

    private ClassifiedDocument createDocumentFromSection(Document document, Section section, IndexSet indexes,
                                                         IndexValueSet knownIndexes)
    {
        ClassifiedDocument classifiedDocument = new ClassifiedDocument(document);

        // Add pages to new document
        List<Page> sectionPages = getSectionPages(section, document);
        for (Page page : sectionPages)
        {
            classifiedDocument.addPage(page);
        }

        // Calculate the values of indexes
        IndexValueSet indexesValues = resolveIndexes(classifiedDocument, indexes, knownIndexes);
        for (IndexValue<?> indexValue : indexesValues)
        {
            classifiedDocument.addIndexValue(indexValue);
        }

        return classifiedDocument;
    }

    private List<Page> getSectionPages(Section section, PageSet pageSet)
    {
        List<Page> pages = new ArrayList<Page>();
        for (Integer pageNumber : section)
        {
            try
            {
                // Indexes pushed out of range by modifiers raise PageNotFoundException; such a
                // page is skipped, so the document keeps only existing pages.
                pages.add(pageSet.getPage(pageNumber));
            }
            catch (PageNotFoundException e)
            {
                logger.warn("Designated section [{}] goes beyond the size of the document [{}]. This page will be skipped.", section,
                            pageSet);
            }
        }
        return pages;
    }

    private IndexValueSet resolveIndexes(PageSet pageSet, IndexSet indexes, IndexValueSet knownIndexes)
    {
        // At class level inside a set, the pages are wrapped in an IndexedPageSet, so index
        // resolution is given the set's values along with the pages.
        PageSet usedPageSet = knownIndexes == null ? pageSet : new IndexedPageSet(pageSet, knownIndexes);
        IndexValueSet values = new IndexValueSet();
        for (Index<?> index : indexes)
        {
            logger.debug("Calculation value of the index [{}] in document [{}]", index, pageSet);
            IndexValue<?> indexValue = index.resolveValue(usedPageSet);
            // An index that resolves to null is left out of the set rather than stored as empty.
            if (indexValue != null)
            {
                logger.debug("Calculation value of the index [{}]: {}", index, indexValue);
                values.addIndex(indexValue);
            }
        }
        return values;
    }

}
