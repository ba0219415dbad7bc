/*
 * Collection of indexes keyed by name in a ConcurrentHashMap, so iteration follows the map's
 * order, not the order of addition.
 */
package com.valdador.barcodereader.classify.index.support;

import com.valdador.barcodereader.classify.index.Index;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.lang3.Validate;

public class IndexSet implements Iterable<Index<?>> {

	private final ConcurrentMap<String, Index<?>> indexes = new ConcurrentHashMap<>();

	public void addIndex(Index<?> index) {
		Validate.notNull(index);
		// putIfAbsent makes the duplicate check and the insert a single atomic step; a second
		// index with an existing name is rejected and the first one is kept.
		if (indexes.putIfAbsent(index.getName(), index) != null) {
			throw new IllegalStateException("Duplicated index name ["
					+ index.getName() + "]");
		}
	}

	public Index<?> getIndex(String name) {
		return indexes.get(name);
	}

	public Collection<Index<?>> getIndexes() {
		return Collections.unmodifiableCollection(indexes.values());
	}

	@Override
	public Iterator<Index<?>> iterator() {
		return indexes.values().iterator();
	}

}
