package com.valdador.barcodereader.document;

import java.io.File;
import java.io.IOException;

/**
 * Base representation of a scanned document. Documents are specific for
 * document type, ie. PDF document, single image document and so on.
 * 
 */
public interface Document extends PageSet {

	/**
	 * The source file from which this document was loaded.
	 * 
	 * @return
	 */
	File getSourceFile();

	/**
	 * Closes this document, releasing any resources associated with it.
	 * 
	 * @throws IOException
	 */
	void close() throws IOException;

}
