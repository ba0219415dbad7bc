/*
 * Index that takes its value from another, already resolved index by name instead of reading
 * pages. It works only when given an IndexedPageSet, whose IndexValueSet is searched for
 * importedIndexName. The found IndexValue is returned unchanged, so its getIndex still refers to
 * the imported index.
 */
package com.valdador.barcodereader.classify.index;

import com.valdador.barcodereader.classify.index.support.IndexValueSet;
import com.valdador.barcodereader.classify.index.support.IndexedPageSet;
import com.valdador.barcodereader.document.PageSet;

import org.apache.commons.lang3.Validate;

public class ImportIndex implements Index {

	private String name;
	private String importedIndexName;

	public ImportIndex(String name, String importedIndexName) {
		Validate.notBlank(name);
		Validate.notBlank(importedIndexName);
		this.name = name;
		this.importedIndexName = importedIndexName;
	}

	@Override
	public String getName() {
		return name;
	}

	public String getImportedIndexName() {
		return importedIndexName;
	}

	@Override
	public IndexValue resolveValue(PageSet pageSet) {
		if (pageSet instanceof IndexedPageSet) {
			IndexValueSet indexes = ((IndexedPageSet) pageSet).getIndexesValues();
			IndexValue indexValue = indexes.getIndexValue(importedIndexName);
			// If no value under that name is in the set, resolution fails here instead of
			// returning null.
			if (indexValue == null) {
				throw new IllegalStateException(
						"Cannot import index value: no index with name ["
								+ importedIndexName + "] found");
			}
			return indexValue;
		} else {
			throw new IllegalStateException(
					"ImportIndex is only allowed in document class set");
		}
	}

}
