/*
 * Reads PDF files with PDFBox into PdfDocuments and writes pages back out as new PDF files.
 * Reading creates a scratch file that the returned document owns and deletes on close; if loading
 * fails, the stream, scratch file and temp file are all released here before the original error is
 * rethrown. Saving copies PDPage objects into a fresh PDDocument, so any page that is not a
 * PdfDocumentPage fails the cast with ClassCastException.
 */
package com.valdador.barcodereader.document.pdf;

import com.valdador.barcodereader.document.Document;
import com.valdador.barcodereader.document.DocumentHandler;
import com.valdador.barcodereader.document.Page;
import com.valdador.barcodereader.document.PageSet;
import com.valdador.barcodereader.document.support.SinglePageSet;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.pdfbox.exceptions.COSVisitorException;
import org.apache.pdfbox.io.RandomAccessFile;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;

/**
 * Reads PDF documents using PDFBox library.
 * 
 */
public class PdfDocumentHandler implements DocumentHandler {

	private File tempDirectory;

	/**
	 * Sets a directory for temp files, can be null. Uses default directory
	 * otherwise.
	 * 
	 * @param tempDirectory
	 */
	public void setTempDirectory(File tempDirectory) {
		this.tempDirectory = tempDirectory;
	}

	/**
	 * Falls back to the java.io.tmpdir property and caches it. After setTempDirectory(null), the
	 * next call recomputes the default.
	 */
	public File getTempDirectory() {
		if (tempDirectory == null) {
			tempDirectory = new File(System.getProperty("java.io.tmpdir"));
		}
		return tempDirectory;
	}

	@Override
	public Document readDocument(File file) throws IOException {
		InputStream fileStream = null;
		File tempFile = null;
		RandomAccessFile scratchFile = null;
		try {
			// PDFBox uses this scratch file while parsing; the returned PdfDocument deletes it on
			// close, and a failed read deletes it here.
			tempFile = File.createTempFile(file.getName(), ".tmp", getTempDirectory());
			// File.createTempFile rejects a prefix shorter than three characters with
			// IllegalArgumentException, so a source file named "a" fails before anything is
			// opened; the cleanup below then handles nulls.
			scratchFile = new RandomAccessFile(tempFile, "rw");

			fileStream = new FileInputStream(file);

			PDDocument document = PDDocument.load(fileStream, scratchFile, false);
			
			return new PdfDocument(document, file, tempFile);

		} catch (IOException e) {
			// Together the three catch branches cover every throwable type, and each rethrows the
			// original after cleanup. On success none of them runs, so the scratch file stays
			// alive for the document.
			releaseResources(fileStream, scratchFile, tempFile);

			throw e;
		} catch (RuntimeException e) {
			releaseResources(fileStream, scratchFile, tempFile);

			throw e;
		} catch (Error e) {
			releaseResources(fileStream, scratchFile, tempFile);

			throw e;
		} finally {
			// This runs on success as well as failure. On failure the stream was already closed,
			// and closeQuietly ignores any exception from closing it again.
			releaseResources(fileStream);
		}
	}

	private void releaseResources(InputStream stream) {
		IOUtils.closeQuietly(stream);
	}

	private void releaseResources(InputStream stream, RandomAccessFile scratchFile, File tempFile) {
		releaseResources(stream);
		IOUtils.closeQuietly(scratchFile);
		FileUtils.deleteQuietly(tempFile);
	}

	@Override
	public void savePage(Page page, File destination) throws IOException {
		// Wrapping the page lets single-page and multi-page saving share one path.
		savePageSet(new SinglePageSet(page), destination);
	}

	@Override
	public void savePageSet(PageSet pageSet, File destination)
			throws IOException {
		PDDocument document = new PDDocument();
		try {
			for (Page page : pageSet) {
				// The cast ties saving to pages produced by this handler; a NestedDocumentPage
				// wrapper would also fail here.
				PDPage pdPage = ((PdfDocumentPage) page).getPDPage();
				document.addPage(pdPage);
			}

			try {
				document.save(destination);
			} catch (COSVisitorException e) {
				// COSVisitorException is wrapped so callers only see the IOException the interface
				// declares.
				throw new IOException("Error generating PDF document from ["
						+ pageSet + "]", e);
			}
		} finally {
			document.close();
		}
	}

}
