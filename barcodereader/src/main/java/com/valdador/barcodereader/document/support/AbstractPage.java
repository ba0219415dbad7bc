/*
 * Common page state for the concrete page types: owning document, page number, barcode results and
 * classifications. A page starts unresolved, and resolve may be called once; before that, the four
 * barcode queries throw IllegalStateException. Classification is independent of resolving and can
 * be added at any time.
 */
package com.valdador.barcodereader.document.support;

import com.google.common.collect.Lists;
import com.valdador.barcodereader.barcode.Barcode;
import com.valdador.barcodereader.barcode.ResolvedBarcode;
import com.valdador.barcodereader.classify.Classifier;
import com.valdador.barcodereader.document.Document;
import com.valdador.barcodereader.document.Page;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.Validate;

/**
 * Base implementation of a {@link Page} interface.
 * 
 */
public abstract class AbstractPage<T extends Document> implements Page {

	private final T document;

	private final int pageNumber;

	/**
	 * Null until resolve runs; this null check is the resolved flag that isResolved reads.
	 */
	private List<ResolvedBarcode> barcodes;

	private List<Barcode> unresolvedBarcodes;

	private List<Classifier> documentClasses = Lists.newArrayList();

	/**
	 * @param document
	 *            {@link Document} to which this page belongs (not null)
	 * @param pageNumber
	 *            Number of this page in the document
	 */
	public AbstractPage(T document, int pageNumber) {
		Validate.notNull(document);

		this.document = document;
		this.pageNumber = pageNumber;
	}

	@Override
	public T getDocument() {
		return document;
	}

	@Override
	public boolean isResolved() {
		return barcodes != null;
	}

	@Override
	public void resolve(List<ResolvedBarcode> barcodes,
			List<Barcode> unresolvedBarcodes) {
		// Both lists must be present even if empty, since an empty resolved list is how a resolved
		// page reports that it has no barcodes.
		Validate.notNull(barcodes);
		Validate.notNull(unresolvedBarcodes);

		if (isResolved()) {
			throw new IllegalStateException("Page already resolved");
		}

		// unmodifiableList is a view, so later changes the caller makes to its own lists still
		// show through here.
		this.barcodes = Collections.unmodifiableList(barcodes);
		this.unresolvedBarcodes = Collections.unmodifiableList(unresolvedBarcodes);
	}

	@Override
	public boolean hasBarcodes() {
		checkResolved();
		return !barcodes.isEmpty();
	}

	@Override
	public boolean hasUnresolvedBarcodes() {
		checkResolved();
		return !unresolvedBarcodes.isEmpty();
	}

	@Override
	public List<ResolvedBarcode> getResolvedBarcodes() {
		checkResolved();
		return barcodes;
	}

	@Override
	public List<Barcode> getUnresolvedBarcodes() {
		checkResolved();
		return unresolvedBarcodes;
	}

	@Override
	public List<Classifier> getClassifiedClasses() {
		// Returns the live mutable list, so additions through classifiedTo are visible to earlier
		// callers, and duplicate classifiers are kept.
		return documentClasses;
	}

	@Override
	public void classifiedTo(Classifier documentClass) {
		documentClasses.add(documentClass);
	}

	@Override
	public int getPageNumber() {
		return pageNumber;
	}

	private void checkResolved() {
		if (! isResolved()) {
			throw new IllegalStateException("Page not yet resolved");
		}
	}
	
	@Override
	public String toString() {
		return "Page #" + pageNumber + " " + document;
	}
}
