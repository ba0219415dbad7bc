/*
 * Applies ImageJ's median filter in place to the image's current processor.
 */
package com.valdador.barcodereader.barcode.image.filter;

import com.valdador.barcodereader.barcode.image.FilterDefinition;

import ij.ImagePlus;
import ij.process.ColorProcessor;
import ij.process.ImageProcessor;

public class MedianFilter extends AbstractImageJFilter {

    public MedianFilter(FilterDefinition filterDefinition, ImagePlus imagePlus) {
        super(imagePlus, filterDefinition);
    }

    @Override
    public void process() {
        ImageProcessor ip = imagePlus.getProcessor();
        // Colour images are left unchanged, so a median step only affects non-colour processors.
        if (!(ip instanceof ColorProcessor)) {
            ip.medianFilter();
        }
    }
}
