/*
 * A source file that keeps the source root it was found under, so that its output folder can
 * mirror its place below that root.
 */
package com.valdador.barcodereader.file;

import java.io.File;
import java.net.URI;

import org.apache.commons.lang3.Validate;

public class SourceFile extends File {
	
	private SourceDirectory sourceDirectory;
	
	public SourceFile(File file, SourceDirectory sourceDirectory) {
		// Rebuilding from the URI makes the path absolute.
		super(file.toURI());
		Validate.notNull(sourceDirectory);
		this.sourceDirectory = sourceDirectory;
	}
	
	public SourceDirectory getSourceDirectory() {
		return sourceDirectory;
	}
	
	public File resolveDestination(Destination destination) {
		// With root /in, file /in/a/x.pdf and destination /out, the non-flat branch gives
		// /out/a/x.pdf and returns its parent /out/a.
		if (destination.isFlat()) {
			return destination.getDirectory();
		} else {
			URI dest = destination.getDirectory().toURI();
			URI root = sourceDirectory.getDirectory().toURI();
			URI fileURI = this.toURI();
			URI relative = root.relativize(fileURI);
			URI resolved = dest.resolve(relative);
			return new File(resolved).getParentFile();
		}
	}
}
