package com.valdador.barcodereader.document;

import java.io.File;
import java.io.IOException;

public interface DocumentHandler {

	/**
	 * Reads the given file into a document; close the returned document when done to release what
	 * it holds.
	 */
	Document readDocument(File file) throws IOException;

	/**
	 * Saves specified page to given location.
	 * 
	 * @param page Page to save
	 * @param file File to which page will be saved (not null)
	 * @throws IOException
	 */
	void savePage(Page page, File file) throws IOException;

	/**
	 * Saves given page set to specified location.
	 * 
	 * @param pageSet
	 *            Page set to save (not null)
	 * @param file
	 *            File to which page set will be saved (not null)
	 * @throws IOException
	 */
	void savePageSet(PageSet pageSet, File file) throws IOException;

}
