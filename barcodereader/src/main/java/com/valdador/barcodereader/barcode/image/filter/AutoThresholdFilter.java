/*
 * Thresholds the wrapped ImageJ image in place, except one-bit binary images, using ImageJ's
 * automatic threshold shifted by an optional integer offset. The offset is parsed once at
 * construction and applied in process.
 */
package com.valdador.barcodereader.barcode.image.filter;

import com.valdador.barcodereader.barcode.image.FilterDefinition;

import ij.ImagePlus;
import ij.process.ColorProcessor;
import ij.process.ImageProcessor;

import java.awt.image.BufferedImage;

import org.apache.commons.lang3.StringUtils;

public class AutoThresholdFilter extends AbstractImageJFilter {

	private final int imageType;
	private final int autoThresholdOffset;

	public AutoThresholdFilter(FilterDefinition filterDefinition, ImagePlus imagePlus, int imageType) {
		super(imagePlus, filterDefinition);
		this.imageType = imageType;
		this.autoThresholdOffset = getOffset(filterDefinition.getValue());
	}

	/**
	 * A blank value yields 0, and any non-integer text fails construction with
	 * IllegalArgumentException.
	 */
	private int getOffset(String value) {
		try {
			if (StringUtils.isBlank(filterDefinition.getValue())) {
				return 0;
			}
			return Integer.parseInt(value);
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot parse offset value [" + value + "] given in configuration file for autothreshold filter", e);
		}
	}

	@Override
	public void process() {
		// binary images are left without thresholding
		if (imageType != BufferedImage.TYPE_BYTE_BINARY) {
			ImageProcessor ip = imagePlus.getProcessor();
			// A color processor ignores the offset and is auto-thresholded unchanged.
			if(autoThresholdOffset == 0 || ip instanceof ColorProcessor) {
				ip.autoThreshold();
			} else {
				// An automatic threshold of 120 with offset -10 thresholds at 110.
				ip.threshold(ip.getAutoThreshold() + autoThresholdOffset);
			}
		}
	}

}
