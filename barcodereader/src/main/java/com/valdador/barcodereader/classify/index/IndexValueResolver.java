/*
 * Resolves a given index against a page set, producing its IndexValue.
 */
package com.valdador.barcodereader.classify.index;

import com.valdador.barcodereader.document.PageSet;

public interface IndexValueResolver<T> {

	IndexValue<T> resolveValue(Index<T> index, PageSet pageSet);

}
