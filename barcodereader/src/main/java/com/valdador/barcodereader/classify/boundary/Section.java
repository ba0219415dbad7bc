/*
 * Holds a page range with a fixed start and an end that is set once through end, and iterates its
 * page indexes from start to end inclusive. end must be called before getEndIndex or iteration,
 * which otherwise throw IllegalStateException, and a second call to end fails validation.
 */
package com.valdador.barcodereader.classify.boundary;

import java.util.Iterator;

import org.apache.commons.lang3.Validate;

public class Section
    implements Iterable<Integer>
{

    private int startIndex;

    /**
     * Null until end is called; isValid tests exactly this.
     */
    private Integer endIndex;

    public Section(int startIndex)
    {
        this.startIndex = startIndex;
    }

    public void end(int endIndex)
    {
        Validate.isTrue(endIndex >= endIndex);
        Validate.isTrue(this.endIndex == null);
        this.endIndex = endIndex;
    }

    public boolean isValid()
    {
        return endIndex != null;
    }

    public int getStartIndex()
    {
        return startIndex;
    }

    public int getEndIndex()
    {
        ensureValid();
        return endIndex;
    }

    @Override
    public Iterator<Integer> iterator()
    {
        ensureValid();
        return new Iterator<Integer>()
        {

            private int index = 0;

            @Override
            public void remove()
            {
            }

            @Override
            public Integer next()
            {
                int next = index + startIndex;
                index++;
                return next;
            }

            @Override
            public boolean hasNext()
            {
                // Section(2:4) yields 2, 3 and 4; when the end lies below the start, as a modifier
                // can cause, nothing is yielded.
                return index + startIndex <= endIndex;
            }
        };
    }

    private void ensureValid()
    {
        if (!isValid())
            throw new IllegalStateException("Section [" + this + "] #end method was not called!");
    }

    @Override
    public String toString()
    {
        return "Section(" + startIndex + ":" + endIndex + ")";
    }

}
