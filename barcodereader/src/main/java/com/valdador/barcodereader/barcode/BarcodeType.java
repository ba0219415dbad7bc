/*
 * Lists the barcode symbologies the resolver can ask for, each tagged with a Dimension through its
 * constructor; dimension() returns that tag.
 */
package com.valdador.barcodereader.barcode;

/**
 * Enum for Barcode types.
 * Based on {@see com.google.zxing.BarcodeFormat} enum
 *
 */
public enum BarcodeType {

    CODE_39(Dimension._1D),
    CODE_93(Dimension._1D),
    CODE_128(Dimension._1D),
    CODABAR(Dimension._1D),
    ITF(Dimension._1D),
    RSS_14(Dimension._1D),
    RSS_EXPANDED(Dimension._1D),
    UPC_A(Dimension._1D),
    UPC_E(Dimension._1D),
    EAN_8(Dimension._1D),
    EAN_13(Dimension._1D),
    /**
     * This entry and the ones after it are tagged _2D; all entries above are tagged _1D.
     */
    QR_CODE(Dimension._2D),
    DATA_MATRIX(Dimension._2D),
    AZTEC(Dimension._2D),
    PDF_417(Dimension._2D);

    private Dimension dimension;

    private BarcodeType(Dimension dimension) {
        this.dimension = dimension;
    }

    public Dimension dimension() {
        return dimension;
    }
}
