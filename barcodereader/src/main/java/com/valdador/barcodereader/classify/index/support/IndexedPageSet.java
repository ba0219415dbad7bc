/*
 * Page set wrapper that also carries a non-null set of already resolved index values, which
 * ImportIndex reads when it resolves.
 */
package com.valdador.barcodereader.classify.index.support;

import com.valdador.barcodereader.document.PageSet;
import com.valdador.barcodereader.document.support.PageSetWrapper;

import org.apache.commons.lang3.Validate;

public class IndexedPageSet extends PageSetWrapper {

	private IndexValueSet indexesValues;

	public IndexedPageSet(PageSet pageSet, IndexValueSet indexesValues) {
		super(pageSet);
		Validate.notNull(indexesValues);
		this.indexesValues = indexesValues;
	}

	public IndexValueSet getIndexesValues() {
		return indexesValues;
	}

}
