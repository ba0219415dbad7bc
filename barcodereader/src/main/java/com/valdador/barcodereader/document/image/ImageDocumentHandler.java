/*
 * Loads image files through ImageIO into single-page ImageDocuments. Saving a page or a page set
 * is always rejected with an unchecked UnsupportedOperationException.
 */
package com.valdador.barcodereader.document.image;

import com.valdador.barcodereader.document.Document;
import com.valdador.barcodereader.document.DocumentHandler;
import com.valdador.barcodereader.document.Page;
import com.valdador.barcodereader.document.PageSet;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Reads image files.
 * 
 */
public class ImageDocumentHandler implements DocumentHandler {

	@Override
	public Document readDocument(File file) throws IOException {
		// ImageIO.read returns null when no registered reader recognises the file.
		BufferedImage image = ImageIO.read(file);
		// Turning a null into an IOException that names the file means callers get the same
		// failure type as for an unreadable file, instead of a document wrapping a null image.
		if (image == null) {
			throw new IOException("Unsupported image format [" + file + "]");
		}
		return new ImageDocument(image, file);
	}

	/**
	 * Callers that save pages must expect this unchecked exception for image documents, since the
	 * interface only declares IOException.
	 */
	@Override
	public void savePage(Page page, File destination) throws IOException {
		throw new UnsupportedOperationException("Saving not supported");
	}

	@Override
	public void savePageSet(PageSet pageSet, File destination)
			throws IOException {
		throw new UnsupportedOperationException("Saving not supported");
	}

}
