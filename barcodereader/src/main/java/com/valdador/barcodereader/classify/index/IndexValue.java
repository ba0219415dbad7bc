/*
 * Result of resolving an index: the owning index, the raw value, and its text form, all fixed at
 * construction.
 */
package com.valdador.barcodereader.classify.index;

import org.apache.commons.lang3.Validate;

public class IndexValue<T> {

	private final Index<T> index;

	private final T value;

	private final String stringValue;

	public IndexValue(Index<T> index, T value, String stringValue) {
		Validate.notNull(index);
		this.index = index;
		this.value = value;
		// A null text form becomes an empty string, so getStringValue never returns null.
		this.stringValue = stringValue != null ? stringValue : "";
	}

	public Index<T> getIndex() {
		return index;
	}

	public T getValue() {
		return value;
	}

	public String getStringValue() {
		return stringValue;
	}

	@Override
	public String toString() {
		return stringValue + " [raw: " + value + "]";
	}

}
