/*
 * Page backed by an image already in memory. convertToImage hands back that same object on every
 * call, with no rendering, so changes made to it are seen by later callers.
 */
package com.valdador.barcodereader.document.image;

import com.valdador.barcodereader.document.support.AbstractPage;

import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * Simple image wrapper
 * 
 */
public class ImageDocumentPage extends AbstractPage<ImageDocument> {

	private BufferedImage image;

	public ImageDocumentPage(ImageDocument document, BufferedImage image,
			int index) {
		super(document, index);
		this.image = image;
	}

	@Override
	public BufferedImage convertToImage() throws IOException {
		return image;
	}

}
