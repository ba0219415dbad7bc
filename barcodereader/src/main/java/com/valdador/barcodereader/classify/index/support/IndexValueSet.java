/*
 * Holds resolved index values keyed by the name of the index each came from, mirroring IndexSet;
 * ImportIndex looks values up here by name.
 */
package com.valdador.barcodereader.classify.index.support;

import com.valdador.barcodereader.classify.index.IndexValue;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.lang3.Validate;

public class IndexValueSet implements Iterable<IndexValue<?>> {

	private final ConcurrentMap<String, IndexValue<?>> values = new ConcurrentHashMap<>();

	public void addIndex(IndexValue<?> indexValue) {
		Validate.notNull(indexValue);
		// putIfAbsent checks and inserts atomically; adding a second value for the same index name
		// throws and keeps the first.
		if (values.putIfAbsent(indexValue.getIndex().getName(), indexValue) != null) {
			throw new IllegalStateException("Duplicated index name ["
					+ indexValue.getIndex().getName() + "]");
		}
	}

	/**
	 * Returns null for an unknown name, which ImportIndex turns into an exception.
	 */
	public IndexValue<?> getIndexValue(String name) {
		return values.get(name);
	}

	public Collection<IndexValue<?>> getIndexes() {
		return Collections.unmodifiableCollection(values.values());
	}

	@Override
	public Iterator<IndexValue<?>> iterator() {
		return values.values().iterator();
	}

}
