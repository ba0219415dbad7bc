/*
 * Named extractor that computes a typed IndexValue from a set of pages.
 */
package com.valdador.barcodereader.classify.index;

import com.valdador.barcodereader.document.PageSet;

public interface Index<T> {

	String getName();

	IndexValue<T> resolveValue(PageSet pageSet);

}
