/*
 * Turns an image into barcodes of the requested types; the resolver picks decode or decodeMultiple
 * per its setting.
 */
package com.valdador.barcodereader.barcode;

import java.awt.image.BufferedImage;

public interface BarcodeDecoder {

    Barcode decode(BufferedImage image, BarcodeType barcodeType);

    Barcode[] decode(BufferedImage image, BarcodeType... barcodeType);

    Barcode[] decodeMultiple(BufferedImage image, BarcodeType... barcodeTypes);
}
