package com.valdador.barcodereader.document.support;

import com.valdador.barcodereader.document.Page;
import com.valdador.barcodereader.document.PageSet;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.Validate;

/**
 * Forwards each PageSet call to a wrapped set fixed at construction, so a subclass can override
 * only the calls it needs. toString is not forwarded and shows Object's default text.
 */
public class PageSetWrapper implements PageSet {

	private final PageSet delegate;

	public PageSetWrapper(PageSet pageSet) {
		Validate.notNull(pageSet);

		this.delegate = pageSet;
	}

	@Override
	public Iterator<Page> iterator() {
		return delegate.iterator();
	}

	@Override
	public int getSize() {
		return delegate.getSize();
	}

	@Override
	public Page getPage(int index) {
		return delegate.getPage(index);
	}

	@Override
	public List<Page> getPages() {
		return delegate.getPages();
	}

}
