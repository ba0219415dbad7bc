package com.valdador.barcodereader.classify;

import com.valdador.barcodereader.classify.boundary.Boundary;
import com.valdador.barcodereader.classify.index.Index;
import com.valdador.barcodereader.classify.index.support.IndexSet;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.Validate;

/**
 * <p>
 * An associative entity grouping classifications of documents.
 * </p>
 * 
 * <p>
 * Classifications determine the way of comparing documents to it. It must contain the locations of this type
 * ({@link #setBoundary(Boundary)}) and a list of the indexes associated with it ({@link #addIndex(Index)})
 * </p>
 */
public class DocumentClassSet
    implements Classifier
{

    private String name;

    private Boundary boundary;

    private IndexSet indexes = new IndexSet();

    /**
     * Every document class is applied separately to each section of the set, in this list's order.
     */
    private List<DocumentClass> documentClasses = new ArrayList<DocumentClass>();

    /**
     * The name must not be blank. The boundary must be set before classification, because the
     * classifier calls it without a null check.
     */
    public DocumentClassSet(String name)
    {
        Validate.notBlank(name);
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    @Override
    public Boundary getBoundary()
    {
        return boundary;
    }

    public void setBoundary(Boundary boundary)
    {
        this.boundary = boundary;
    }

    @Override
    public IndexSet getIndexes()
    {
        return indexes;
    }

    public void addIndex(Index<?> index)
    {
        indexes.addIndex(index);
    }

    /**
     * Copies the entries into this set's own index set. The Index objects themselves are shared.
     */
    public void addIndexes(IndexSet indexes)
    {
        for (Index<?> index : indexes)
        {
            addIndex(index);
        }
    }

    /**
     * Returns the live list. Adding to it directly skips the null check in addDocumentClass.
     */
    public List<DocumentClass> getDocumentClasses()
    {
        return documentClasses;
    }

    public void addDocumentClass(DocumentClass documentClass)
    {
        Validate.notNull(documentClass);
        documentClasses.add(documentClass);
    }

}
