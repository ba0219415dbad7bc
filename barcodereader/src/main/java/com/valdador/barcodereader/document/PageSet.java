package com.valdador.barcodereader.document;

import java.util.List;

/**
 * Defines set of either individual pages grouped together or all pages of a
 * {@link Document}.
 * 
 */
public interface PageSet extends Iterable<Page> {

	/**
	 * Returns number of pages in this set.
	 * 
	 * @return
	 */
	int getSize();

	/**
	 * Returns a particular page from this set.
	 * 
	 * @param index
	 *            Index of a page in set
	 * @return
	 */
	Page getPage(int index) throws PageNotFoundException;

	/**
	 * Returns all pages in this set.
	 * 
	 * @return List of pages.
	 */
	List<Page> getPages();

}
