/*
 * Wraps one decoded image as a document that starts with a single page. The source file is kept
 * only so it can be reported back.
 */
package com.valdador.barcodereader.document.image;

import com.valdador.barcodereader.document.Document;
import com.valdador.barcodereader.document.support.OrderedPageSet;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

/**
 * Image wrapper.
 * 
 */
public class ImageDocument extends OrderedPageSet implements Document {

	private File source;

	public ImageDocument(BufferedImage image, File sourceFile) {
		this.source = sourceFile;
		// The page gets this document as its owner and index 0, which follows the rule that the
		// first page is numbered 0.
		addPage(new ImageDocumentPage(this, image, 0));
	}

	@Override
	public File getSourceFile() {
		return source;
	}

	@Override
	public void close() throws IOException {
		// Nothing to release at the moment
	}

}
