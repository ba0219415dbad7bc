/*
 * Decides whether a page is a plain scan by reading its content-stream tokens once: operands are
 * collected until an operator arrives, q, Q and cm maintain the current transformation matrix, and
 * the single Do that paints an image records that matrix. A second Do, a Do of a non-image
 * XObject, or one of the text, inline-image, shading, fill or stroke operators listed in draws()
 * ends the search with null; afterwards covers() tests the recorded matrix against the media box.
 */
package com.valdador.barcodereader.document.pdf;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.PDStream;
import org.apache.pdfbox.pdmodel.graphics.xobject.PDXObject;
import org.apache.pdfbox.pdmodel.graphics.xobject.PDXObjectImage;
import org.apache.pdfbox.util.PDFOperator;

/**
 * Finds the image of a scanned page: a page whose content draws one image covering the whole
 * page and nothing else.
 */
public class PdfImageFinder {

	/** Points a drawn image may lie off the page's edges and still cover it. */
	private static final float TOLERANCE = 1f;

	/**
	 * Returns the page's single whole-page image, or null when the page draws anything else.
	 */
	public BufferedImage findSingleWholePageImage(PDPage page) throws IOException {
		PDResources resources = page.findResources();
		PDStream contents = page.getContents();
		if (resources == null || contents == null) {
			return null;
		}
		Map<String, PDXObject> xObjects = resources.getXObjects();
		PDXObjectImage image = null;
		float[] imageMatrix = null;
		float[] matrix = { 1, 0, 0, 1, 0, 0 };
		Deque<float[]> saved = new ArrayDeque<float[]>();
		List<Object> operands = new ArrayList<Object>();
		PDFStreamParser parser = new PDFStreamParser(contents.getStream());
		try {
			parser.parse();
			for (Object token : parser.getTokens()) {
				if (!(token instanceof PDFOperator)) {
					operands.add(token);
					continue;
				}
				String operation = ((PDFOperator) token).getOperation();
				if ("q".equals(operation)) {
					// A copy is pushed so that later cm steps do not alter the saved state; a Q
					// with nothing saved is ignored.
					saved.push(matrix.clone());
				} else if ("Q".equals(operation) && !saved.isEmpty()) {
					matrix = saved.pop();
				} else if ("cm".equals(operation) && operands.size() == 6) {
					matrix = multiply(numbers(operands), matrix);
				} else if ("Do".equals(operation)) {
					// A Do without an operand finds no XObject and so returns null, as does a form
					// XObject.
					PDXObject xObject = operands.isEmpty() ? null : xObjects.get(((COSName) operands.get(0)).getName());
					if (image != null || !(xObject instanceof PDXObjectImage)) {
						return null;
					}
					image = (PDXObjectImage) xObject;
					// The matrix in force at the Do is kept, since a later Q or cm affects only
					// what follows.
					imageMatrix = matrix;
				} else if (draws(operation)) {
					return null;
				}
				// Cleared after every operator, so a cm with other than six operands is ignored
				// without leaking them to the next operator.
				operands.clear();
			}
		} finally {
			parser.close();
		}
		if (image == null || !covers(imageMatrix, page.findMediaBox())) {
			return null;
		}
		return image.getRGBImage();
	}

	private boolean draws(String operation) {
		return operation.equals("Tj") || operation.equals("TJ") || operation.equals("'") || operation.equals("\"")
				|| operation.equals("BI") || operation.equals("sh") || operation.equals("f") || operation.equals("S");
	}

	private boolean covers(float[] m, PDRectangle box) {
		// Example: a 612 by 792 media box at 0,0 is covered by 612 0 0 792 0 0; a rotated or
		// flipped placement fails the near-zero or size checks.
		return Math.abs(m[1]) < 0.01 && Math.abs(m[2]) < 0.01
				&& Math.abs(m[0] - box.getWidth()) <= TOLERANCE && Math.abs(m[3] - box.getHeight()) <= TOLERANCE
				&& Math.abs(m[4] - box.getLowerLeftX()) <= TOLERANCE && Math.abs(m[5] - box.getLowerLeftY()) <= TOLERANCE;
	}

	private float[] numbers(List<Object> operands) {
		float[] values = new float[operands.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = ((COSNumber) operands.get(i)).floatValue();
		}
		return values;
	}

	/** The matrix m applied before the current transformation t. */
	private float[] multiply(float[] m, float[] t) {
		// Example: m scaling 2 0 0 2 0 0 and t translating 1 0 0 1 10 20 give 2 0 0 2 10 20,
		// scaling first and then moving by 10,20.
		return new float[] { m[0] * t[0] + m[1] * t[2], m[0] * t[1] + m[1] * t[3],
				m[2] * t[0] + m[3] * t[2], m[2] * t[1] + m[3] * t[3],
				m[4] * t[0] + m[5] * t[2] + t[4], m[4] * t[1] + m[5] * t[3] + t[5] };
	}
}
