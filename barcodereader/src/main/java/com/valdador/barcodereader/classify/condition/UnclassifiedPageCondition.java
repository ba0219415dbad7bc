/*
 * True when the page has no classified classes, the complement of ClassifiedPageCondition.
 */
package com.valdador.barcodereader.classify.condition;

import com.valdador.barcodereader.document.Page;

public class UnclassifiedPageCondition implements Condition {

	@Override
	public boolean isFulfilled(Page page) {
		return page.getClassifiedClasses().isEmpty();
	}

}
