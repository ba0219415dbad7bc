/*
 * Boundary condition met on any page that already has at least one classified class; its end is
 * exclusive and its order is 0.
 */
package com.valdador.barcodereader.classify.boundary.support;

import com.valdador.barcodereader.classify.condition.ClassifiedPageCondition;

public class ClassifiedPageBoundaryCondition extends AbstractBoundaryCondition {

	public ClassifiedPageBoundaryCondition() {
		this(0);
	}

	public ClassifiedPageBoundaryCondition(int modifier) {
		super(new ClassifiedPageCondition(), modifier, false);
	}

	@Override
	public Integer getOrder() {
		return 0;
	}

}
