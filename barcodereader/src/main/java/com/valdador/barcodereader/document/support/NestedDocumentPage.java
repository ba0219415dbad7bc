package com.valdador.barcodereader.document.support;

import com.valdador.barcodereader.document.Document;
import com.valdador.barcodereader.document.Page;

import org.apache.commons.lang3.Validate;

/**
 * Only the document and the page number refer to the nested document. Barcodes, classification and
 * image go to the source page, so they are shared with it.
 */
public class NestedDocumentPage extends PageWrapper {

	private final NestedDocument nestedDocument;

	private final int pageNumber;

	/**
	 * @param nestedDocument
	 *            {@link NestedDocument} in which this page is part of
	 * @param source
	 *            Source {@link Page}
	 * @param pageNumber
	 *            Number in nested document
	 */
	public NestedDocumentPage(NestedDocument nestedDocument, Page source,
			int pageNumber) {
		super(source);

		Validate.notNull(nestedDocument);

		this.nestedDocument = nestedDocument;

		this.pageNumber = pageNumber;
	}

	public Page getSourcePage() {
		return getDelegate();
	}

	@Override
	public Document getDocument() {
		return nestedDocument;
	}

	@Override
	public int getPageNumber() {
		return pageNumber;
	}

}
