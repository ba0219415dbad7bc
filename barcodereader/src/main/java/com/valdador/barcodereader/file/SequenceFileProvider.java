/*
 * Scans every source directory once, at construction, and queues each regular file whose name
 * matches that directory's pattern, in listing order. getNext then hands the files out one at a
 * time and skips any that no longer exist. Files added after construction are never seen.
 */
package com.valdador.barcodereader.file;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.regex.Pattern;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SequenceFileProvider implements FileProvider {

	private static final Logger logger = LoggerFactory.getLogger(SequenceFileProvider.class);
	
	private List<SourceDirectory> sourceDirectories;
	private Queue<SourceFile> filesQueue;
	
	public SequenceFileProvider(List<SourceDirectory> sourceDirectories) {
		Validate.notNull(sourceDirectories);
		
		this.sourceDirectories = sourceDirectories;
		this.filesQueue = initQueue();
	}

	@Override
	public boolean hasNext() {
		return ! filesQueue.isEmpty();
	}
	
	@Override
	public SourceFile getNext() {
		// Deleted files are dropped here, so hasNext can be true while getNext returns null if all
		// remaining files are gone.
		SourceFile next = filesQueue.poll();
		while (next != null && ( ! next.exists())) {
			next = filesQueue.poll();
		}
		
		return next;
	}
	
	private Queue<SourceFile> initQueue() {
		Queue<SourceFile> queue = new LinkedList<>();
		for (SourceDirectory source : sourceDirectories) {
			initQueue(queue, source.getDirectory(), source);
		}
		return queue;
	}
	
	/**
	 * Files in subdirectories are matched against the same pattern, by name only, and
	 * subdirectories are entered only when recursive is set.
	 */
	private void initQueue(Queue<SourceFile> queue, File directory, SourceDirectory sourceDirectory) {
		File[] files = directory.listFiles();
		// listFiles returns null for an unreadable directory; the tree below it is skipped and a
		// warning is logged.
		if (files == null) {
			logger.warn("Can not read directory [{}]", directory);
			return;
		}
		
		for (File file : files) {
			if (file.isDirectory()) {
				if (sourceDirectory.isRecursive()) {
					initQueue(queue, file, sourceDirectory);
				}
			} else {
				if (matchPattern(file.getName(), sourceDirectory.getPattern())) {
					queue.add(new SourceFile(file, sourceDirectory));					
				}
			}
		}
	}
	
	private boolean matchPattern(String text, Pattern pattern) {
		// The pattern must be non-null; matches() tests the whole name, so pdf doesn't match a.pdf
		// but .*\.pdf does.
		return pattern.matcher(text).matches();
	}
}
