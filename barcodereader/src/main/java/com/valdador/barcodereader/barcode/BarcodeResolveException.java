/*
 * Checked exception that wraps any failure while resolving one page and keeps that page, so
 * callers know which one failed.
 */
package com.valdador.barcodereader.barcode;

import com.valdador.barcodereader.document.Page;

public class BarcodeResolveException extends Exception {

    private Page page;

    public BarcodeResolveException(Page page, Throwable cause) {
        super("Error resolving barcodes on page [" + page + "]", cause);
        this.page = page;
    }

    public Page getPage() {
        return page;
    }

}
