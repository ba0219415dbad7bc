/*
 * One operation applied to an image held by the implementation.
 */
package com.valdador.barcodereader.barcode.image.filter;

public interface Filter {
    void process();
}
