package com.valdador.barcodereader.barcode.opencv;

import org.opencv.core.Rect;

/**
 * Where a potential code lies on the page and by how many degrees it is rotated.
 */
public class PotentialCodePosition {

	private final Rect rect;
	private final int angleOfRotation;

	public PotentialCodePosition(Rect rect, int angleOfRotation) {
		this.rect = rect;
		this.angleOfRotation = angleOfRotation;
	}

	public Rect getRect() {
		return rect;
	}

	public int getAngleOfRotation() {
		return angleOfRotation;
	}
}
