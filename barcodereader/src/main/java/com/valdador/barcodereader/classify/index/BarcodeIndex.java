/*
 * Index whose value is every barcode in a page set that is resolved with one pattern, gathered in
 * page order and then in each page's barcode order. resolveValue builds that list and
 * getStringValue renders its text form. The multipleBarcodesJoined flag, false unless set, chooses
 * between the first barcode's value and all distinct values joined by commas.
 */
package com.valdador.barcodereader.classify.index;

import com.valdador.barcodereader.barcode.Barcode;
import com.valdador.barcodereader.barcode.BarcodePattern;
import com.valdador.barcodereader.barcode.ResolvedBarcode;
import com.valdador.barcodereader.document.Page;
import com.valdador.barcodereader.document.PageSet;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

public class BarcodeIndex implements Index<List<Barcode>> {

	private String name;
	private boolean multipleBarcodesJoined;
	private BarcodePattern barcodePattern;

	public BarcodeIndex(String name, BarcodePattern barcodePattern) {
		Validate.notBlank(name);
		Validate.notNull(barcodePattern);
		this.name = name;
		this.barcodePattern = barcodePattern;
	}

	@Override
	public String getName() {
		return name;
	}

	public boolean isMultipleBarcodesJoined() {
		return multipleBarcodesJoined;
	}

	public void setMultipleBarcodesJoined(boolean multipleBarcodesJoined) {
		this.multipleBarcodesJoined = multipleBarcodesJoined;
	}

	public BarcodePattern getBarcodePattern() {
		return barcodePattern;
	}

	@Override
	public IndexValue<List<Barcode>> resolveValue(PageSet pageSet) {
		List<Barcode> barcodes = new ArrayList<Barcode>();
		for (Page page : pageSet) {
			for (ResolvedBarcode barcode : page.getResolvedBarcodes()) {
				if (barcode.isResolvedWith(barcodePattern)) {
					barcodes.add(barcode);
				}
			}
		}
		return new IndexValue<List<Barcode>>(this, barcodes,
				getStringValue(barcodes));
	}

	private String getStringValue(List<Barcode> barcodes) {
		// With no matches the text is null, which IndexValue turns into an empty string.
		if (barcodes.isEmpty()) {
			return null;
		}
		// When values are not joined, only the first match counts, even if later matches differ.
		if (!multipleBarcodesJoined) {
			return barcodes.get(0).getValue();
		}
		// The LinkedHashSet drops repeats but keeps first-seen order, so values A, B, A become
		// "A,B".
		Set<String> values = new LinkedHashSet<String>();
		for (Barcode barcode : barcodes) {
			values.add(barcode.getValue());
		}
		return StringUtils.join(values, ",");
	}

	@Override
	public String toString() {
		return barcodePattern.toString();
	}

}
