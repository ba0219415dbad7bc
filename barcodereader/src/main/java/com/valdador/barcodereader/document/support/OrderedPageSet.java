/*
 * List-backed page set that keeps pages in insertion order and serves as the base for the concrete
 * documents.
 */
package com.valdador.barcodereader.document.support;

import com.valdador.barcodereader.document.Page;
import com.valdador.barcodereader.document.PageNotFoundException;
import com.valdador.barcodereader.document.PageSet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.Validate;

public class OrderedPageSet implements PageSet {

	private final List<Page> pages = new ArrayList<Page>();

	public void addPage(Page page) {
		Validate.notNull(page);

		pages.add(page);
	}

	@Override
	public int getSize() {
		return pages.size();
	}

	@Override
	public Page getPage(int index) {
		try {
			return pages.get(index);
		} catch (IndexOutOfBoundsException e) {
			throw new PageNotFoundException(this, index);
		}
	}

	@Override
	public List<Page> getPages() {
		// Returns the internal list itself, so changes made through it alter this set directly,
		// bypassing addPage's null check.
		return pages;
	}

	@Override
	public Iterator<Page> iterator() {
		return pages.iterator();
	}

	@Override
	public String toString() {
		return "PageSet(size:" + getSize() + ")";
	}

}
