/*
 * Maps a FilterDefinition's type to the matching ImageJ-based filter bound to the given ImagePlus;
 * only the auto-threshold filter receives the image type.
 */
package com.valdador.barcodereader.barcode.image;

import com.valdador.barcodereader.barcode.image.filter.AutoThresholdFilter;
import com.valdador.barcodereader.barcode.image.filter.Filter;
import com.valdador.barcodereader.barcode.image.filter.MedianFilter;

import ij.ImagePlus;

public class FilterFactory {

    public static Filter createFilter(FilterDefinition filterDefinition, ImagePlus imagePlus, int imageType) {
        switch (filterDefinition.getType()) {
            case MEDIAN:
                return new MedianFilter(filterDefinition, imagePlus);
            case AUTOTHRESHOLD:
                return new AutoThresholdFilter(filterDefinition, imagePlus, imageType);
        }
        // Reached only for an enum constant with no case above; a null type fails earlier, at the
        // switch.
        throw new IllegalArgumentException("Filter [" + filterDefinition.getType().name() + "] is not supported.");
    }
}
