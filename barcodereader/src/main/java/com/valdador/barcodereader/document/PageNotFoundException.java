/*
 * Unchecked exception that keeps the page set and the requested number for the caller.
 * OrderedPageSet throws it when an index falls outside its list.
 */
package com.valdador.barcodereader.document;

public class PageNotFoundException extends RuntimeException {

	private PageSet pageSet;

	private int pageNumber;

	public PageNotFoundException(PageSet pageSet, int pageNumber) {
		super("Page [" + pageNumber + "] not found in page set [" + pageSet
				+ "]");
		this.pageSet = pageSet;
		this.pageNumber = pageNumber;
	}

	public PageSet getPageSet() {
		return pageSet;
	}

	public int getPageNumber() {
		return pageNumber;
	}
}
