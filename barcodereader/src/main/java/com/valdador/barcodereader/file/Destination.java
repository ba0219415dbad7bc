/*
 * Writes processed documents, or raw copies of source files, into an output directory and names
 * each file from the Filename template filled with properties of the source. writeTo adds source
 * properties to the caller's map and then either saves each page as its own file, with a
 * pageNumber property set per page, or saves the whole page set as one file. writeRawTo copies the
 * source bytes instead. Every path first reserves a free destination through documentDestination
 * and then hands it to a DocumentSaver, which writes the file and then resizes it through PdfUtils
 * when a Resize is set.
 */
package com.valdador.barcodereader.file;

import com.valdador.barcodereader.document.DocumentHandler;
import com.valdador.barcodereader.document.Page;
import com.valdador.barcodereader.document.PageSet;
import com.valdador.pdfutils.PdfUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Destination {
	
	private static final Logger logger = LoggerFactory.getLogger(Destination.class);
	/**
	 * One formatter, shared by all instances, gives the lastModifiedFormatted property to day
	 * precision, so files changed on the same day get the same text.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	private Filename filename;
	private File directory;
	private boolean flat;
	private boolean splitPages;
	private Resize resize;
	
	public void setFilename(Filename filename) {
		this.filename = filename;
	}
	
	public Filename getFilename() {
		return filename;
	}

	/**
	 * A missing directory is created first; if the path still isn't a directory (for example an
	 * existing regular file), Validate.isTrue throws IllegalArgumentException and the field keeps
	 * its old value.
	 */
	public void setDirectory(File directory) {
		if ( ! directory.exists()) {
			directory.mkdirs();
		}
		Validate.isTrue(directory.isDirectory());
		this.directory = directory;
	}
	
	public File getDirectory() {
		return directory;
	}
	
	public void setFlat(boolean flat) {
		this.flat = flat;
	}
	
	public boolean isFlat() {
		return flat;
	}
	
	public void setSplitPages(boolean splitPages) {
		this.splitPages = splitPages;
	}
	
	public boolean isSplitPages() {
		return splitPages;
	}
	
	public void setResize(Resize resize) {
		this.resize = resize;
	}
	
	public Resize getResize() {
		return resize;
	}
	
	/**
	 * Resizing is on only when a Resize object has been set; null turns the resize step after each
	 * save into a no-op.
	 */
	public boolean isResize() {
		return resize != null;
	}
	
	/**
	 * A fresh Properties is used, so the template sees only source-derived keys and no pageNumber;
	 * the copy keeps the source's modification time.
	 */
	public void writeRawTo(SourceFile sourceFile) throws IOException {
		Properties properties = new Properties();
		fillProperties(properties, sourceFile);
		File destinationFile = documentDestination(sourceFile, properties);
		DocumentSaver sd = new RawDocumentSave(sourceFile, destinationFile);
		sd.saveDocument();
	}
	
	/**
	 * The caller's properties are changed in place: source keys overwrite entries of the same
	 * name, and in split mode pageNumber is left at the last page's number.
	 */
	public void writeTo(PageSet pageSet, Properties properties, DocumentHandler documentHandler, SourceFile sourceFile) throws IOException {
		fillProperties(properties, sourceFile);
		if (isSplitPages()) {
			saveSplitedPages(pageSet, properties, documentHandler, sourceFile);
		} else {
			saveDocument(pageSet, properties, documentHandler, sourceFile);
		}
	}

	/**
	 * Pages are numbered from 0 in iteration order. If the template ignores pageNumber, three
	 * pages become scan.pdf, then scan_0.pdf (scan.pdf is taken), then scan_1.pdf.
	 */
	private void saveSplitedPages(PageSet pageSet, Properties properties, DocumentHandler documentHandler, SourceFile sourceFile) throws IOException {
		int pageNumber = 0;
		for (Page page : pageSet) {
			fillPageProperties(properties, pageNumber++);
			File documentDestination = documentDestination(sourceFile, properties);
			DocumentSaver ds = new PageDocumentSave(documentHandler, page, documentDestination);
			ds.saveDocument();
		}
	}
	
	private void saveDocument(PageSet pageSet, Properties properties, DocumentHandler documentHandler, SourceFile sourceFile) throws IOException {
		File documentDestination = documentDestination(sourceFile, properties);
		DocumentSaver ds = new SimpleDocumentSave(documentHandler, pageSet, documentDestination);
		ds.saveDocument();
	}
	
	/**
	 * Failures are logged, not thrown, so the unresized file stays in place and the save still
	 * counts as done; the temp file is deleted in every case.
	 */
	private void resize(File documentDestination) {
		if ( ! isResize()) {
			return;
		}
		File tmp = null;
		try {
			tmp = File.createTempFile(documentDestination.getName(), ".tmp");
			PdfUtils.resizePdf(documentDestination.getAbsolutePath(), tmp.getAbsolutePath(), resize.getScale(), resize.getCompression(), true);
			// The destination is overwritten only after resizePdf returns, so the written file
			// stays intact if it throws.
			// Written into the file, not replaced, so the name stays taken.
			try (OutputStream out = new FileOutputStream(documentDestination)) {
				FileUtils.copyFile(tmp, out);
			}
		} catch (Exception e) {
			logger.error("Scaling file [" + documentDestination + "] failed", e);
		} finally {
			if (tmp != null) {
				FileUtils.deleteQuietly(tmp);
			}
		}
	}
	
	/**
	 * Creates the target directory, which mirrors the source tree unless flat, and returns a name
	 * that did not exist yet, taken by creating the empty file so that no other worker gets it.
	 */
	private File documentDestination(SourceFile sourceFile, Properties properties) throws IOException {
		// When not flat, this mirrors the file's subdirectory below its source root, and
		// forceMkdir creates any missing levels.
		File dest = sourceFile.resolveDestination(this);
		FileUtils.forceMkdir(dest);
		
		String filename = getFilename().resolve(properties);
		File file = new File(dest, filename);
		
		// never overwrite: append a sequence number until a free name is created
		int sequence = 0;
		while ( ! file.createNewFile()) {
			// The previous candidate name is passed to genNextSequenceFile.
			file = genNextSequenceFile(dest, filename, sequence++);
		}
		return file;
	}
	
	private File genNextSequenceFile(File dest, String currentFilename, int sequence) {
		// The sequence number goes before the last dot, so scan.pdf becomes scan_0.pdf; a name
		// with no extension gets a trailing dot, so scan becomes scan_0.
		String newFilename = FilenameUtils.removeExtension(currentFilename) + "_" + sequence + "." + FilenameUtils.getExtension(currentFilename);
		return new File(dest, newFilename);
	}
		
	/**
	 * basename and extension split at the last dot, so a.b.pdf gives basename a.b and extension
	 * pdf; lastModified is the raw millisecond value.
	 */
	private void fillProperties(Properties properties, File sourceFile) {
		String filename = sourceFile.getName();
		long lastModified = sourceFile.lastModified();
		
		properties.setProperty("filename", filename);
		properties.setProperty("extension", FilenameUtils.getExtension(filename));
		properties.setProperty("basename", FilenameUtils.removeExtension(filename));
		properties.setProperty("lastModified", String.valueOf(lastModified));
		properties.setProperty("lastModifiedFormatted", formatAsDate(lastModified));
	}

	private String formatAsDate(long lastModified) {
		return dateFormat.format(new Date(lastModified));
	}
	
	private void fillPageProperties(Properties properties, int pageNumber) {
		properties.setProperty("pageNumber", Integer.toString(pageNumber));
	}
	
	private interface DocumentSaver {
		public void saveDocument() throws IOException;
	}
	
	/**
	 * Subclasses set destinationFile in their constructor before saveDocument runs; resize runs
	 * only after save returns, so a save that throws skips it.
	 */
	private abstract class AbstractDocumentSaver implements DocumentSaver {
		
		protected File destinationFile;
		
		@Override
		public void saveDocument() throws IOException {
			save();
			postSave();
		}
		
		abstract void save() throws IOException;
		
		private void postSave() {
			// The inner class reaches the enclosing Destination's resize settings through the
			// outer instance.
			Destination.this.resize(destinationFile);
		}
	}
	
	private class RawDocumentSave extends AbstractDocumentSaver {
		
		private File sourceFile;
		
		public RawDocumentSave(File sourceFile, File destinationFile) {
			this.sourceFile = sourceFile;
			this.destinationFile = destinationFile;
		}

		@Override
		public void save() throws IOException {
			// Writing into the already reserved empty file keeps the name claimed by
			// documentDestination.
			try (OutputStream out = new FileOutputStream(destinationFile)) {
				FileUtils.copyFile(sourceFile, out);
			}
			// The returned boolean is ignored, so a failure to set the time goes unnoticed.
			destinationFile.setLastModified(sourceFile.lastModified());
		}
	}
	
	private class PageDocumentSave extends AbstractDocumentSaver {
	
		private DocumentHandler documentHandler;
		private Page page;

		public PageDocumentSave(DocumentHandler documentHandler, Page page, File destinationFile) {
			this.documentHandler = documentHandler;
			this.page = page;
			this.destinationFile = destinationFile;
		}

		@Override
		public void save() throws IOException {
			// The page format and encoding come entirely from DocumentHandler.savePage.
			documentHandler.savePage(page, destinationFile);
		}
	}
	
	private class SimpleDocumentSave extends AbstractDocumentSaver {
		
		private DocumentHandler documentHandler;
		private PageSet pageSet;

		public SimpleDocumentSave(DocumentHandler documentHandler, PageSet pageSet, File destinationFile) {
			this.documentHandler = documentHandler;
			this.pageSet = pageSet;
			this.destinationFile = destinationFile;
		}

		@Override
		public void save() throws IOException {
			// All pages go into one file through DocumentHandler.savePageSet.
			documentHandler.savePageSet(pageSet, destinationFile);
		}
	}
}
