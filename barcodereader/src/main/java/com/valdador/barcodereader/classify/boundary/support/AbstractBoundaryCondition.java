/*
 * Adapts a page Condition into a BoundaryCondition: isFulfilled delegates to the wrapped
 * condition, while the modifier and inclusive-end flag are fixed at construction. Each subclass
 * here picks the condition, the flag and its getOrder value.
 */
package com.valdador.barcodereader.classify.boundary.support;

import com.valdador.barcodereader.classify.boundary.BoundaryCondition;
import com.valdador.barcodereader.classify.condition.Condition;
import com.valdador.barcodereader.document.Page;

public abstract class AbstractBoundaryCondition implements BoundaryCondition {

	private Condition condition;
	private int modifier;
	private boolean inclusiveEnd;

	public AbstractBoundaryCondition(Condition condition, int modifier,
			boolean inclusiveEnd) {
		this.condition = condition;
		this.modifier = modifier;
		this.inclusiveEnd = inclusiveEnd;
	}

	@Override
	public boolean isFulfilled(Page page) {
		return condition.isFulfilled(page);
	}

	@Override
	public int getModifier() {
		return modifier;
	}

	@Override
	public boolean inclusiveEnd() {
		return inclusiveEnd;
	}

}
