package com.valdador.barcodereader.classify;

import com.valdador.barcodereader.classify.boundary.Boundary;
import com.valdador.barcodereader.classify.index.Index;
import com.valdador.barcodereader.classify.index.support.IndexSet;
import com.valdador.barcodereader.file.Destination;

import org.apache.commons.lang3.Validate;

/**
 * <p>
 * Defines the class of documents.
 * </p>
 * 
 * Class of documents determines the way of comparing documents to it. It must contain the locations of this kind ({@link #setBoundary(Boundary)}
 * ) and list the indexes associated with it ({@link #addIndex(Index)})
 */
public class DocumentClass
    implements Classifier
{

    private String name;

    private Boundary boundary;

    private final IndexSet indexes = new IndexSet();
    
    private Destination destination;

    /**
     * The name must not be blank. The boundary must be set before classification, because the
     * classifier calls it without a null check.
     */
    public DocumentClass(String name)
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
        // Returns the live set, so anything added through it becomes part of this class.
        return indexes;
    }

    public void addIndex(Index<?> index)
    {
        indexes.addIndex(index);
    }

    public void addIndexes(IndexSet indexes)
    {
        // Copies the entries into this class's own set. Later changes to the argument set do not
        // affect this class, although the Index objects themselves are shared.
        for (Index<?> index : indexes)
        {
            addIndex(index);
        }
    }

    public Destination getDestination()
    {
        return destination;
    }

    public void setDestination(Destination destination)
    {
        this.destination = destination;
    }

}
