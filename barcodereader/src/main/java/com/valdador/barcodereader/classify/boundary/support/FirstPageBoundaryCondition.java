/*
 * Boundary condition met on the page numbered 0; its end is inclusive and its order is
 * Integer.MAX_VALUE, the largest Integer.
 */
package com.valdador.barcodereader.classify.boundary.support;

import com.valdador.barcodereader.classify.condition.FirstPageCondition;

public class FirstPageBoundaryCondition extends AbstractBoundaryCondition {

	public FirstPageBoundaryCondition() {
		this(0);
	}

	public FirstPageBoundaryCondition(int modifier) {
		super(new FirstPageCondition(), modifier, true);
	}

	@Override
	public Integer getOrder() {
		return Integer.MAX_VALUE;
	}

}
