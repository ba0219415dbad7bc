/*
 * True when the page has at least one classified class; the exact negation of
 * UnclassifiedPageCondition.
 */
package com.valdador.barcodereader.classify.condition;

import com.valdador.barcodereader.document.Page;

public class ClassifiedPageCondition implements Condition {

	@Override
	public boolean isFulfilled(Page page) {
		return !page.getClassifiedClasses().isEmpty();
	}

}
