package com.valdador.barcodereader.classify.boundary;

import com.valdador.barcodereader.classify.condition.Condition;

/**
 * <p>
 * A conditions that relate to boundaries {@link Boundary}.
 * </p>
 * 
 * 
 * <p>
 * The first step of calculating the calculation of the boundaries of the document is to check for compliance of all boundary conditions with each page of the document {@link Condition#isFulfilled(Page)}.
 * </p>
 * 
 * Compliance with the condition means that the particular page marks the begin of the document boundaries or
 * marks the end of the document boundaries.
 * 
 * <p>
 * Each condition also determines the relative position for the boundaries of the section {@link #getModifier}.
 * </p>
 */
public interface BoundaryCondition
    extends Condition
{

    /**
     * <p>
     * Relative position of the section boundary from the page fulfilling the condition.
     * </p>
     * 
     * E.g., if the value is 1, then the first page of the section is the page after the indicated one (this page is skipped in
     * classification).
     * 
     * @return A page offset
     */
    int getModifier();

    /**
     * <p>
     * Conditions of the end of the document area can occur in the first page for subsequent docucments. A value of true means that this page is the last page section.
     * </p>
     * 
     * @return A section inclusive end
     */
    boolean inclusiveEnd();

    /**
     * <p>
     * The number of a boundary condition
     * </p>
     * 
     * @return A priority boundary condition
     */
    Integer getOrder();

}
