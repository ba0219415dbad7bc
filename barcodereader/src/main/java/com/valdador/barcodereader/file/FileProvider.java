/*
 * A source of input files handed out one at a time; hasNext comes before each getNext.
 */
package com.valdador.barcodereader.file;

public interface FileProvider {

	boolean hasNext();
	
	SourceFile getNext();
}
