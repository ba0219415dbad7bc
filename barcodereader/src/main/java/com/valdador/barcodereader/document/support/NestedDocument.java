/*
 * Regroups pages taken from another document into a new document, wrapping each in a
 * NestedDocumentPage numbered by its position here. The source file still comes from the original
 * document. Closing this does nothing, so the original must still be closed separately.
 */
package com.valdador.barcodereader.document.support;

import com.valdador.barcodereader.document.Document;
import com.valdador.barcodereader.document.Page;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.lang3.Validate;

/**
 * Simple document page wrapper used for identifying pages that were split from
 * a {@link Document}
 * 
 */
public class NestedDocument extends OrderedPageSet implements Document {

	private final Document document;

	public NestedDocument(Document document, List<Page> pages) {
		Validate.notNull(document);

		this.document = document;

		for (Page page : pages) {
			addPage(createNestedPage(page));
		}
	}

	private NestedDocumentPage createNestedPage(Page page) {
		// getSize is read before the page is added, so the first wrapped page gets 0 and the
		// second gets 1, whatever their source numbers were.
		return new NestedDocumentPage(this, page, getSize());
	}

	@Override
	public void close() throws IOException {
		// Nothing to do here
	}

	@Override
	public File getSourceFile() {
		return document.getSourceFile();
	}

	public Document getSourceDocument() {
		return document;
	}

	@Override
	public String toString() {
		return "NestedDocument( " + document + " )";
	}
}
