package com.valdador.barcodereader.document.support;

import com.valdador.barcodereader.barcode.Barcode;
import com.valdador.barcodereader.barcode.ResolvedBarcode;
import com.valdador.barcodereader.classify.Classifier;
import com.valdador.barcodereader.document.Document;
import com.valdador.barcodereader.document.Page;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.List;

import org.apache.commons.lang3.Validate;

/**
 * Page decorator that forwards every Page call to a delegate; NestedDocumentPage builds on it to
 * change only the owning document and the number. Barcode results therefore live in the wrapped
 * page: resolving through the wrapper resolves the source page, so a page resolved by any route
 * cannot be resolved again.
 */
public class PageWrapper implements Page {

	private Page delegate;

	public PageWrapper(Page delegate) {
		Validate.notNull(delegate);

		this.delegate = delegate;
	}

	/**
	 * Exposed so subclasses can reach the original page, as NestedDocumentPage.getSourcePage does.
	 */
	protected Page getDelegate() {
		return delegate;
	}

	@Override
	public Document getDocument() {
		return delegate.getDocument();
	}
	
	@Override
	public boolean isResolved() {
		return delegate.isResolved();
	}

	@Override
	public void resolve(List<ResolvedBarcode> barcodes,
			List<Barcode> unresolvedBarcodes) {
		delegate.resolve(barcodes, unresolvedBarcodes);
	}

	@Override
	public boolean hasBarcodes() {
		return delegate.hasBarcodes();
	}

	@Override
	public boolean hasUnresolvedBarcodes() {
		return delegate.hasUnresolvedBarcodes();
	}

	@Override
	public List<ResolvedBarcode> getResolvedBarcodes() {
		return delegate.getResolvedBarcodes();
	}

	@Override
	public List<Barcode> getUnresolvedBarcodes() {
		return delegate.getUnresolvedBarcodes();
	}

	@Override
	public List<Classifier> getClassifiedClasses() {
		return delegate.getClassifiedClasses();
	}

	@Override
	public void classifiedTo(Classifier documentClass) {
		delegate.classifiedTo(documentClass);
	}

	@Override
	public int getPageNumber() {
		return delegate.getPageNumber();
	}

	@Override
	public BufferedImage convertToImage() throws IOException {
		return delegate.convertToImage();
	}
}
