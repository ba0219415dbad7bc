/*
 * Holds a loaded PDFBox document and builds every page up front, in catalogue order, as
 * PdfDocumentPages numbered from 0. All the pages share one PdfImageFinder. close must be called
 * once the pages are no longer needed, because it releases the PDFBox document and removes the
 * handler's scratch file.
 */
package com.valdador.barcodereader.document.pdf;

import com.valdador.barcodereader.document.Document;
import com.valdador.barcodereader.document.support.OrderedPageSet;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;

/**
 * PDF document wrapper.
 * 
 */
public class PdfDocument extends OrderedPageSet implements Document {

	private final File file;

	private final PDDocument document;

	private final PdfImageFinder imageFinder;

	private File tempFile;

	/**
	 * Remembers the scratch file (if any) so it can be deleted on close.
	 * 
	 */
	public PdfDocument(PDDocument document, File file, File tempFile) {
		this.file = file;
		this.tempFile = tempFile;
		this.document = document;
		this.imageFinder = new PdfImageFinder();
		
		@SuppressWarnings("unchecked")
		List<PDPage> pdfPages = document.getDocumentCatalog().getAllPages();
		
		// Numbers follow list order, so the third PDPage becomes page 2.
		int number = 0;
		for (PDPage page : pdfPages) {
			addPage(new PdfDocumentPage(this, page, number, imageFinder));
			number++;
		}
	}

	public PDDocument getDocument() {
		return document;
	}

	@Override
	public File getSourceFile() {
		return file;
	}

	@Override
	public void close() throws IOException {
		// The finally block deletes the scratch file even when document.close throws. A null
		// tempFile skips deletion.
		try {
			document.close();
		} finally {
			if (tempFile != null) {
				FileUtils.deleteQuietly(tempFile);
			}
		}
	}

	@Override
	public String toString() {
		return "PDF(pages:" + getSize() + ", location:" + file + ")";
	}

}
