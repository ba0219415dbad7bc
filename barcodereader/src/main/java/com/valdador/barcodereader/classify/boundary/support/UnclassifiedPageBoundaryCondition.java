/*
 * Boundary condition met on pages with no classified classes, the complement of the
 * classified-page case; its end is exclusive and its order is 0.
 */
package com.valdador.barcodereader.classify.boundary.support;

import com.valdador.barcodereader.classify.condition.UnclassifiedPageCondition;

public class UnclassifiedPageBoundaryCondition extends AbstractBoundaryCondition {

	public UnclassifiedPageBoundaryCondition() {
		this(0);
	}

	public UnclassifiedPageBoundaryCondition(int modifier) {
		super(new UnclassifiedPageCondition(), modifier, false);
	}

	@Override
	public Integer getOrder() {
		return 0;
	}

}
