/*
 * Two-value tag that BarcodeType uses to mark each symbology as 1D or 2D.
 */
package com.valdador.barcodereader.barcode;

public enum Dimension {

    _1D, _2D;

}
