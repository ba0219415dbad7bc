/*
 * Holds the PDF resize settings: scale has no default, while compression and method get defaults
 * stored on their first read.
 */
package com.valdador.barcodereader.file;

import com.valdador.pdfutils.resize.PdfResizer.ResizeMethod;

import org.apache.commons.lang3.Validate;

public class Resize {

	private static final float DEFAULT_COMPRESSION = 0.75f;
	private static final ResizeMethod DEFAULT_METHOD = ResizeMethod.BALANCED;
	
	private Double scale;
	private Float compression;
	private ResizeMethod method;
	
	/**
	 * Unboxing throws NullPointerException if setScale was never called.
	 */
	public double getScale() {
		return scale;
	}
	
	public void setScale(double scale) {
		Validate.isTrue(scale > 0);
		this.scale = scale;
	}
	
	public float getCompression() {
		// The default is stored on the first read, so later reads return the same value.
		if (compression == null) {
			setCompression(DEFAULT_COMPRESSION);
		}
		return compression;
	}
	
	public void setCompression(float compression) {
		// Values outside 0.1 to 1.0 inclusive throw IllegalArgumentException.
		Validate.inclusiveBetween(0.1, 1.0, compression);
		this.compression = compression;
	}
	
	public ResizeMethod getMethod() {
		if (method == null) {
			setMethod(DEFAULT_METHOD);
		}
		return method;
	}
	
	public void setMethod(String method) {
		// The name is case-insensitive, so balanced selects BALANCED; an unknown name throws
		// IllegalArgumentException.
		setMethod(ResizeMethod.valueOf(method.toUpperCase()));
	}
	
	private void setMethod(ResizeMethod method) {
		this.method = method;
	}
}
