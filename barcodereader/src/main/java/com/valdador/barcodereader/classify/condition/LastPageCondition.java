/*
 * True when the page number equals the owning document's size minus one; in a 5-page document that
 * is page 4.
 */
package com.valdador.barcodereader.classify.condition;

import com.valdador.barcodereader.document.Page;

public class LastPageCondition implements Condition {

	@Override
	public boolean isFulfilled(Page page) {
		return page.getPageNumber() == page.getDocument().getSize() - 1;
	}

}
