package com.valdador.barcodereader.document;

import com.valdador.barcodereader.barcode.Barcode;
import com.valdador.barcodereader.barcode.ResolvedBarcode;
import com.valdador.barcodereader.classify.Classifier;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.List;

/**
 * Base representation of a scanned Page. Pages are specific for document type.
 */
public interface Page {

	/**
	 * Returns a document that this page is part of.
	 * 
	 * @return Source document (not null)
	 */
	Document getDocument();

	/**
	 * Barcode lists are set once through resolve, and this tells whether that has happened.
	 */
	boolean isResolved();

	void resolve(List<ResolvedBarcode> resolvedBarcodes, List<Barcode> unresolvedBarcodes);

	boolean hasBarcodes();

	boolean hasUnresolvedBarcodes();

	List<ResolvedBarcode> getResolvedBarcodes();

	List<Barcode> getUnresolvedBarcodes();
	
	/**
	 * Classes recorded through classifiedTo; a page can collect more than one.
	 */
	List<Classifier> getClassifiedClasses();
	
	void classifiedTo(Classifier documentClass);

	/**
	 * Returns the number assigned to this page in document. First page has
	 * number 0
	 * 
	 * @return
	 */
	int getPageNumber();

	/**
	 * Converts this page to image.
	 * 
	 * @return Image of this page
	 * 
	 * @throws IOException
	 */
	BufferedImage convertToImage() throws IOException;

}
