/*
 * Tries to decode barcodes from one page image by running the resolver's filter steps in order. It
 * stops at the first step after which the resolver reports resolved barcodes; if no step succeeds,
 * every step is tried and the method simply returns. Each non-empty step filters a fresh copy of
 * the image, so steps never see each other's output. An empty step decodes the unmodified source
 * image.
 */
package com.valdador.barcodereader.barcode;

import com.valdador.barcodereader.barcode.image.FilterDefinition;
import com.valdador.barcodereader.barcode.image.FilterFactory;
import com.valdador.barcodereader.barcode.image.Filters;
import com.valdador.barcodereader.barcode.image.filter.Filter;

import ij.ImagePlus;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.util.List;

import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;

public class ProgressiveBarcodeResolver {

    private BarcodeResolver.PageBarcodeResolver barcodeResolver;
    private Filters filters;
    private BufferedImage image;
    private BarcodeType[] types;

    public ProgressiveBarcodeResolver(BarcodeResolver.PageBarcodeResolver barcodeResolver, BufferedImage image,
            BarcodeType[] types) {
        Assert.notNull(barcodeResolver);
        Assert.notNull(barcodeResolver.getFilters());
        Assert.notNull(image);
        this.barcodeResolver = barcodeResolver;
        this.filters = barcodeResolver.getFilters();
        this.image = image;
        this.types = types;
    }

    /**
     * Results are not returned here; they stay in the page resolver, which is checked through
     * hasResolvedBarcodes after each step.
     */
    public void decodeBarcodes() throws IOException {
        for (List<FilterDefinition> step : filters.getSteps()) {
            if (CollectionUtils.isEmpty(step)) {
                barcodeResolver.decodeBarcodes(image, types);
            } else {
                // Filters change the ImagePlus in place, so each step starts from its own copy and
                // the source image stays untouched for later steps.
                ImagePlus imagePlus = new ImagePlus("", deepCopy(image));
                for (FilterDefinition filterDefinition : step) {
                    // Filters run in list order on the same ImagePlus; the source image type is
                    // passed on because the factory gives it to the auto-threshold filter.
                    Filter filter = FilterFactory.createFilter(filterDefinition, imagePlus, image.getType());
                    filter.process();
                }
                barcodeResolver.decodeBarcodes(imagePlus.getBufferedImage(), types);
            }
            if (barcodeResolver.hasResolvedBarcodes()) {
                return;
            }
        }
    }

    /**
     * Copies the pixel data into a new raster with the same colour model, so writes to the copy
     * leave bi unchanged.
     */
    private BufferedImage deepCopy(BufferedImage bi) {
        ColorModel cm = bi.getColorModel();
        boolean isAlphaPremultiplied = cm.isAlphaPremultiplied();
        WritableRaster raster = bi.copyData(null);
        return new BufferedImage(cm, raster, isAlphaPremultiplied, null);
    }
}
