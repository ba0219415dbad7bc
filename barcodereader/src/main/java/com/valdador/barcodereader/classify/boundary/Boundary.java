package com.valdador.barcodereader.classify.boundary;

import com.google.common.collect.Lists;
import com.valdador.barcodereader.document.Page;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.Validate;

/**
 * <p>
 * Determines the boundaries of the document {@link DocumentClass} or document set {@link DocumentClassSet}.
 * </p>
 * 
 * 
 * Boundaries are defined by a list of start conditions and a list of end conditions. The conditions fulfilled by a page are returned
 * sorted by their order.
 */
public class Boundary
{

    private List<BoundaryCondition> startConditions;

    private List<BoundaryCondition> endConditions;

    /**
     * The lists are kept as given, not copied. An empty list means no page ever starts, or ends, a
     * section.
     */
    public Boundary(List<BoundaryCondition> startConditions, List<BoundaryCondition> endConditions)
    {
        Validate.notNull(startConditions);
        Validate.notNull(endConditions);
        this.startConditions = startConditions;
        this.endConditions = endConditions;
    }

    public List<BoundaryCondition> matchingStartCondition(Page page)
    {
        return matchingCondition(page, startConditions);
    }

    public List<BoundaryCondition> matchingEndCondition(Page page)
    {
        return matchingCondition(page, endConditions);
    }

    private List<BoundaryCondition> matchingCondition(Page page, List<BoundaryCondition> conditions)
    {
        List<BoundaryCondition> fulfilledConditions = Lists.newArrayList();
        for (BoundaryCondition condition : conditions)
        {
            // Every condition is tested, not only up to the first match, because callers may look
            // for a particular condition type among all of them.
            if (condition.isFulfilled(page))
            {
                fulfilledConditions.add(condition);
            }
        }
        // Sorting by getOrder lets callers take the first element as the lowest order. getOrder
        // must not be null. The sort is stable, so conditions with equal order keep their list
        // order.
        Collections.sort(fulfilledConditions, new Comparator<BoundaryCondition>()
        {
            @Override
            public int compare(BoundaryCondition o1, BoundaryCondition o2)
            {
                return o1.getOrder().compareTo(o2.getOrder());
            }
        });
        return fulfilledConditions;
    }

}
