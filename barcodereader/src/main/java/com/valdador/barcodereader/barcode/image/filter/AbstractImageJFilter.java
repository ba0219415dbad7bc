/*
 * Base for filters that modify an ImageJ image in place, keeping the image and its definition for
 * subclasses' process methods.
 */
package com.valdador.barcodereader.barcode.image.filter;

import com.valdador.barcodereader.barcode.image.FilterDefinition;

import ij.ImagePlus;

public abstract class AbstractImageJFilter implements Filter {

    protected ImagePlus imagePlus;
    protected FilterDefinition filterDefinition;

    public AbstractImageJFilter(ImagePlus imagePlus, FilterDefinition filterDefinition) {
        this.imagePlus = imagePlus;
        this.filterDefinition = filterDefinition;
    }
}
