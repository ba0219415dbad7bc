package com.valdador.barcodereader.classify;

import com.valdador.barcodereader.classify.index.IndexValue;
import com.valdador.barcodereader.classify.index.support.IndexValueSet;
import com.valdador.barcodereader.document.Document;
import com.valdador.barcodereader.document.support.OrderedPageSet;

import org.apache.commons.lang3.Validate;

/**
 * <p>
 * Document with identified index values ({@link IndexValue}). Basic component in process of retrieving the data.
 * </p>
 */
public class ClassifiedDocument
    extends OrderedPageSet
{

    /**
     * Pages are added separately through addPage. This field only ties the result back to the
     * document its pages come from.
     */
    private Document sourceDocument;

    /**
     * A new set is created for each instance, and getIndexesValues hands out this same set, so
     * changes made by callers show up here.
     */
    private final IndexValueSet indexesValues = new IndexValueSet();

    public ClassifiedDocument(Document sourceDocument)
    {
        Validate.notNull(sourceDocument);
        this.sourceDocument = sourceDocument;
    }

    /**
     * <p>
     * Returns source document which supports this document.
     * </p>
     * 
     * @return Source document
     */
    public Document getSourceDocument()
    {
        return sourceDocument;
    }

    /**
     * <p>
     * The set of index values associated with this document.
     * </p>
     * 
     * @return Index value set
     */
    public IndexValueSet getIndexesValues()
    {
        return indexesValues;
    }

    /**
     * <p>
     * Returns selected index value.
     * </p>
     * 
     * @param name
     *            index name
     * @return Index value
     */
    public IndexValue<?> getIndexValue(String name)
    {
        return indexesValues.getIndexValue(name);
    }

    /**
     * <p>
     * Adds index value to document.
     * </p>
     * 
     * @param indexValue
     */
    public void addIndexValue(IndexValue<?> indexValue)
    {
        // How a repeated index name is handled is left to IndexValueSet.
        indexesValues.addIndex(indexValue);
    }

}
