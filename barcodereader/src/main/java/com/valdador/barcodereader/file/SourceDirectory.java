/*
 * Configures one input root: its directory, the file-name pattern it accepts, and whether its
 * subdirectories are scanned.
 */
package com.valdador.barcodereader.file;

import java.io.File;
import java.util.regex.Pattern;

import org.apache.commons.lang3.Validate;

public class SourceDirectory {

	private File directory;
	private Pattern pattern;
	private boolean recursive;
	
	/**
	 * A missing directory is created; a path that still isn't a directory throws
	 * IllegalArgumentException.
	 */
	public SourceDirectory(File directory, Pattern pattern, boolean recursive) {
		Validate.notNull(directory);
		if ( ! directory.exists()) {
			directory.mkdirs();
		}
		
		Validate.isTrue(directory.isDirectory());
		this.directory = directory;
		this.recursive = recursive;
		this.pattern = pattern;
	}
	
	public File getDirectory() {
		return directory;
	}
	
	public boolean isRecursive() {
		return recursive;
	}
	
	public Pattern getPattern() {
		return pattern;
	}
}
