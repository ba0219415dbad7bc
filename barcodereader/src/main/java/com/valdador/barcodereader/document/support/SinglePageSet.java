/*
 * Page set holding exactly one page. Adding more, changing the list or removing through the
 * iterator throws UnsupportedOperationException.
 */
package com.valdador.barcodereader.document.support;

import com.google.common.collect.Iterators;
import com.valdador.barcodereader.document.Page;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Wraps a single page as page set.
 * 
 */
public class SinglePageSet extends OrderedPageSet {

	public SinglePageSet(Page page) {
		// super.addPage is needed because this class's own addPage always throws.
		super.addPage(page);
	}

	@Override
	public void addPage(Page page) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<Page> getPages() {
		return Collections.unmodifiableList(super.getPages());
	}

	@Override
	public Iterator<Page> iterator() {
		return Iterators.unmodifiableIterator(super.iterator());
	}

}
