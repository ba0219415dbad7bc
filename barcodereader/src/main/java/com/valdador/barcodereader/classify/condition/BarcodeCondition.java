/*
 * Condition met when at least one of a page's resolved barcodes reports being resolved with the
 * stored pattern.
 */
package com.valdador.barcodereader.classify.condition;

import com.valdador.barcodereader.barcode.BarcodePattern;
import com.valdador.barcodereader.barcode.ResolvedBarcode;
import com.valdador.barcodereader.document.Page;

import org.apache.commons.lang3.Validate;

public class BarcodeCondition implements Condition {

	private BarcodePattern barcodePattern;

	public BarcodeCondition(BarcodePattern barcodePattern) {
		// A null pattern is rejected here, so isFulfilled and toString can use it without further
		// checks.
		Validate.notNull(barcodePattern);
		this.barcodePattern = barcodePattern;
	}

	@Override
	public boolean isFulfilled(Page page) {
		// Stops at the first match; a page with no resolved barcodes yields false.
		for (ResolvedBarcode barcode : page.getResolvedBarcodes()) {
			if (barcode.isResolvedWith(barcodePattern)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String toString() {
		return barcodePattern.toString();
	}

}
