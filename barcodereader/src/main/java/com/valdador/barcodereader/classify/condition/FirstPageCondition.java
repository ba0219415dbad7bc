/*
 * True only for the page whose number is 0, so page numbers count from zero.
 */
package com.valdador.barcodereader.classify.condition;

import com.valdador.barcodereader.document.Page;

public class FirstPageCondition implements Condition {

	@Override
	public boolean isFulfilled(Page page) {
		return page.getPageNumber() == 0;
	}

}
