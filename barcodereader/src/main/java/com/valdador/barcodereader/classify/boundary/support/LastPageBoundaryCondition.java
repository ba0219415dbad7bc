/*
 * Boundary condition met on the document's last page, numbered size minus one; its end is
 * inclusive and its order is Integer.MAX_VALUE.
 */
package com.valdador.barcodereader.classify.boundary.support;

import com.valdador.barcodereader.classify.condition.LastPageCondition;

public class LastPageBoundaryCondition extends AbstractBoundaryCondition {

	public LastPageBoundaryCondition() {
		this(0);
	}

	public LastPageBoundaryCondition(int modifier) {
		super(new LastPageCondition(), modifier, true);
	}

	@Override
	public Integer getOrder() {
		return Integer.MAX_VALUE;
	}

}
