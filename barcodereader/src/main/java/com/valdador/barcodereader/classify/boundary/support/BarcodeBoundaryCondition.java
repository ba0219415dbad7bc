/*
 * Boundary condition met on pages carrying a barcode resolved with the given pattern; its end is
 * exclusive and its order is 0.
 */
package com.valdador.barcodereader.classify.boundary.support;

import com.valdador.barcodereader.barcode.BarcodePattern;
import com.valdador.barcodereader.classify.condition.BarcodeCondition;

public class BarcodeBoundaryCondition extends AbstractBoundaryCondition {

	public BarcodeBoundaryCondition(BarcodePattern barcodePattern) {
		// Without an explicit modifier, 0 is used.
		this(barcodePattern, 0);
	}

	public BarcodeBoundaryCondition(BarcodePattern barcodePattern, int modifier) {
		super(new BarcodeCondition(barcodePattern), modifier, false);
	}

	@Override
	public Integer getOrder() {
		return 0;
	}

}
