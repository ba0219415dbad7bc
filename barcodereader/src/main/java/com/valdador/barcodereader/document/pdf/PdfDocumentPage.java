/*
 * PDF page that first asks the shared PdfImageFinder for an embedded image covering the whole
 * page. Only when none is returned does it render the page itself.
 */
package com.valdador.barcodereader.document.pdf;

import com.valdador.barcodereader.document.support.AbstractPage;

import java.awt.image.BufferedImage;
import java.io.IOException;

import org.apache.commons.lang3.Validate;
import org.apache.pdfbox.pdmodel.PDPage;

/**
 * PDF page wrapper.
 * 
 */
public class PdfDocumentPage extends AbstractPage<PdfDocument> {

	private final PDPage page;

	private final PdfImageFinder imageFinder;

	public PdfDocumentPage(PdfDocument document, PDPage page, int pageNumber,
			PdfImageFinder imageFinder) {
		super(document, pageNumber);

		Validate.notNull(page);
		Validate.notNull(imageFinder);

		this.page = page;
		this.imageFinder = imageFinder;
	}

	public PDPage getPDPage() {
		return page;
	}

	@Override
	public BufferedImage convertToImage() throws IOException {
		BufferedImage pageImage = imageFinder.findSingleWholePageImage(page);
		if (pageImage == null) {
			// Fallback rendering is 8-bit greyscale at a resolution of 200.
			pageImage = page.convertToImage(BufferedImage.TYPE_BYTE_GRAY,
					200);
		}

		return pageImage;
	}

}
