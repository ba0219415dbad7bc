/*
 * Finds rectangular regions of a page image that may hold barcodes and returns cropped, rescaled
 * and deskewed copies of each one. find turns the image into a one-byte gray OpenCV matrix in
 * portrait orientation. getRectanglesWithCode runs morphology, threshold and erosion on a clone
 * and keeps the bounding boxes of contours. mergeRectanglesHorizontally joins boxes that sit side
 * by side on one line, and getCodeImages cuts each box from the untouched matrix into one or more
 * scaled, rotated versions. The three public static tuning fields are shared by every call, and
 * debug images are written at each stage only in debug mode.
 */
package com.valdador.barcodereader.barcode.opencv;

import com.valdador.barcodereader.Debug;
import com.valdador.barcodereader.barcode.BarcodeType;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.RotatedRect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

/**
 * PotentialBarcodeFinder provides list of potential codes cutted
 * images, different sizes of same images are returned
 * 
 *
 */
public class PotentialBarcodeFinder {

	/**
	 * Default threshold value used when separating potential codes from the
	 * background of the image; each search is given its own value
	 */
	public static int codesDetectionSensitivity = 90;

	/**
	 * Maximum horizontal distance in pixels between two rectangles lying on
	 * the same line for them to be merged into one rectangle
	 */
	public static int mergeRectanglesLessThanPixelsApart = 30;

	/**
	 * When barcode is rotated an angle should be detected and then angle should
	 * be corrected so barcode reader will be able to read it properly; the
	 * rotation is corrected only when the absolute angle is greater than this
	 * value and less than 90 minus this value
	 */
	public static int thresholdAngle = 2;

	/**
	 * 
	 * Tries to find potencial codes on the given image in different sizes and
	 * angles
	 * 
	 * @param image
	 *            - image to be searched for potential codes
	 * @param pageNr
	 *            - page number, used in names of debug images
	 * @param barcodeTypes
	 *            - searched barcode types
	 * @param sensitivity
	 *            - threshold value separating potential codes from the background
	 * 
	 * @return - images of possible codes in different sizes, keyed by code index
	 * @throws IOException
	 */
	public static Map<Integer, List<BufferedImage>> find(BufferedImage image, int pageNr, BarcodeType[] barcodeTypes, int sensitivity) throws IOException {
		BufferedImage convertedImg = convertToCV_8UC1(image);
		Mat mat = bufferedImageToMat(convertedImg);
		// A clone is passed because getRectanglesWithCode filters its frame in place and releases
		// it, while mat must stay unaltered for cropping in getCodeImages.
		List<PotentialCodePosition> potentialCodePositions = getRectanglesWithCode(mat.clone(), pageNr, barcodeTypes, sensitivity);
		potentialCodePositions = mergeRectanglesHorizontally(mat, potentialCodePositions, pageNr);

		Map<Integer, List<BufferedImage>> codeImages = getCodeImages(mat, potentialCodePositions);
		// Released only after getCodeImages has turned every crop into a BufferedImage, since the
		// crops are views into mat.
		mat.release();
		return codeImages;
	}

	private static BufferedImage convertToCV_8UC1(BufferedImage image) {
		BufferedImage convertedImg = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
		// Drawing into a TYPE_BYTE_GRAY image converts any source type to one gray byte per pixel,
		// which is the layout a CV_8UC1 matrix expects.
		convertedImg.getGraphics().drawImage(image, 0, 0, null);
		return convertedImg;
	}

	private static Mat bufferedImageToMat(BufferedImage bi) throws IOException {
		Mat mat = new Mat(bi.getHeight(), bi.getWidth(), CvType.CV_8UC1);
		byte[] data = ((DataBufferByte) bi.getRaster().getDataBuffer()).getData();

		// The raster bytes fill the matrix row by row from the top-left corner.
		mat.put(0, 0, data);
		// landscape images are turned to portrait orientation
		if (mat.width() > mat.height()) {
			// All later rectangle coordinates refer to this rotated matrix, not to the original
			// image.
			Core.rotate(mat, mat, Core.ROTATE_90_COUNTERCLOCKWISE);
		}
		return mat;
	}

	/**
	 * Consumes frame: it is modified and released here, so callers must pass a copy.
	 */
	private static List<PotentialCodePosition> getRectanglesWithCode(Mat frame, int page, BarcodeType[] barcodeTypes, int sensitivity) throws IOException {

		Mat debugFrame = null;
		if (Debug.isDebugMode()) {
			debugFrame = frame.clone();
			Imgproc.cvtColor(debugFrame, debugFrame, Imgproc.COLOR_GRAY2BGR);
		}
		List<MatOfPoint> contours = new ArrayList<>();

		Mat kernel = Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(27, 27));
		// Opening with a 27x27 kernel removes bright details smaller than the kernel, such as the
		// white gaps between bars, so dense code areas become solid dark blobs.
		Imgproc.morphologyEx(frame, frame, Imgproc.MORPH_OPEN, kernel);
		renderToFile(frame, "AfterMorphologyOpen_page_" + page);
		// THRESH_TOZERO sets pixels at or below sensitivity to 0 and keeps brighter pixels
		// unchanged.
		Imgproc.threshold(frame, frame, sensitivity, 255, Imgproc.THRESH_TOZERO);
		renderToFile(frame, "AfterThreshold_page_" + page);
		kernel.release();
		kernel = Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(25, 25));
		Imgproc.morphologyEx(frame, frame, Imgproc.MORPH_CLOSE, kernel);
		renderToFile(frame, "AfterMorphologyClose_page_" + page);

		Mat erodeElement = Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(65, 28));
		// Erosion is a minimum filter, so the wide 65x28 element grows the dark blobs more
		// horizontally than vertically.
		Imgproc.erode(frame, frame, erodeElement);
		renderToFile(frame, "AfterErode_page_" + page);

		Mat hierarchy = new Mat();

		// The white one-pixel border makes the bright background reach the edges, so its outer
		// contour spans the whole frame and is dropped by the size check below; the border also
		// shifts every coordinate by one pixel.
		Core.copyMakeBorder(frame, frame, 1, 1, 1, 1, Core.BORDER_CONSTANT, new Scalar(255, 255, 255));
		Imgproc.findContours(frame, contours, hierarchy, Imgproc.RETR_LIST, Imgproc.CHAIN_APPROX_SIMPLE);
		List<PotentialCodePosition> potentialCodePositions = new ArrayList<>();
		if ((hierarchy.size().height > 0) && (hierarchy.size().width > 0)) {
			// Walks the next-sibling links in element 0 of each hierarchy entry until -1; with
			// RETR_LIST every contour is on one level, so this visits all of them.
			for (int idx = 0; idx >= 0; idx = (int) hierarchy.get(0, idx)[0]) {

				MatOfPoint contour = contours.get(idx);
				Rect rect = getRectangleFromContour(contour);
				// Drops boxes that are both narrow and short; for a 2482x3510 bordered frame, that
				// means width at most 124 and height at most 351.
				if ((rect.width <= ((frame.width()) / 20)) && (rect.height <= (frame.height()) / 10)) {
					contour.release();
					continue;
				}
				// Drops boxes as large as the frame, such as the outline of the bordered
				// background.
				if ((rect.width >= frame.width()) || (rect.height >= frame.height())) {
					contour.release();
					continue;
				}
				MatOfPoint2f contour2f = new MatOfPoint2f(contour.toArray());

				int angleOfRotation = 0;
				// Only near-square boxes get a measured skew; all other boxes keep angle 0 and are
				// never rotated.
				if (ifRectIsSquare(rect)) {
					angleOfRotation = getAngleOfRotation(contour2f);
				}
				extendRect(rect, frame, calculateExtendPixels(barcodeTypes));
				potentialCodePositions.add(new PotentialCodePosition(rect, angleOfRotation));
				if (Debug.isDebugMode()) {
					Imgproc.drawContours(debugFrame, contours, idx, new Scalar(0, 0, 255));
				}
				contour2f.release();
				contour.release();
			}
		}
		renderToFile(frame, "CutFragmentsWithPotentialCodes_page_"+page);
		frame.release();
		if (Debug.isDebugMode()) {
			renderToFile(debugFrame, "contours_" + page);
			debugFrame.release();
		}

		// This is the second kernel; the first was released right after the threshold.
		kernel.release();
		erodeElement.release();
		hierarchy.release();
		return potentialCodePositions;
	}

	/**
	 * Returns 7 when only EAN_8 is searched, 20 when only DATA_MATRIX is searched, and 5 for null,
	 * for several types or for any other single type.
	 */
	private static int calculateExtendPixels(BarcodeType[] barcodeTypes) {
		boolean ean8Type = false;
		boolean dataMatrixType = false;
		if (barcodeTypes != null) {
			ean8Type = barcodeTypes.length == 1 && barcodeTypes[0] == BarcodeType.EAN_8;
			dataMatrixType = barcodeTypes.length == 1 && barcodeTypes[0] == BarcodeType.DATA_MATRIX;
		}
		if (ean8Type) {
			return 7;
		}
		else if (dataMatrixType) {
			return 20;
		}
		return 5;

	}

	private static boolean ifRectIsSquare(Rect rect) {
		// Ratios strictly between 0.79 and 1.21 count as square, for example 100x120 gives 0.83.
		return ((((float) rect.width / rect.height) > 0.79) && (((float) rect.width / rect.height) < 1.21));
	}

	private static int getAngleOfRotation(MatOfPoint2f contour2f) {

		RotatedRect rotatedRect = Imgproc.minAreaRect(contour2f);
		double skewAngle = rotatedRect.angle;

		// The remainder keeps the sign and drops whole quarter turns; the int cast truncates, so
		// -30.7 becomes -30.
		return (int) (skewAngle % 90);
	}

	private static Rect getRectangleFromContour(MatOfPoint contour) {
		return Imgproc.boundingRect(contour);
	}

	/**
	 * Each side moves outward by resizePxs only if the new x or y stays above 0; width and height
	 * grow by twice resizePxs unless the far edge would reach the matrix edge, then they are
	 * clamped to it. Example with width 100 and resizePxs 5: x=85, w=12 gives x=80 and w=20,
	 * ending at 100.
	 */
	private static void extendRect(Rect rect, Mat mat, int resizePxs) {
		int orgX = rect.x;
		int orgY = rect.y;
		rect.x = (orgX - resizePxs) > 0 ? orgX - resizePxs : orgX;
		rect.y = (orgY - resizePxs) > 0 ? orgY - resizePxs : orgY;
		rect.width = ((rect.x + rect.width) + (2 * resizePxs)) < mat.width() ? rect.width + (2 * resizePxs) : mat.width() - rect.x;
		rect.height = ((rect.y + rect.height) + (2 * resizePxs)) < mat.height() ? rect.height + (2 * resizePxs) : mat.height() - rect.y;
	}

	private static Map<Integer, List<BufferedImage>> getCodeImages(Mat mat, List<PotentialCodePosition> potentialCodePositions) throws IOException {

		// Adds the same one-pixel border used before contour search, so the rectangles' shifted
		// coordinates line up with this matrix.
		Core.copyMakeBorder(mat, mat, 1, 1, 1, 1, Core.BORDER_CONSTANT, new Scalar(255, 255, 255));
		Map<Integer, List<BufferedImage>> imageSizeVersions = new HashMap<>();
		for (PotentialCodePosition potentialCodePosition : potentialCodePositions) {
			Rect rect = potentialCodePosition.getRect();
			// The submatrix shares data with mat, so each scaled version is made from a clone.
			Mat cutFrame = new Mat(mat, rect);
			renderToFile(cutFrame, "org_cut_frame");
			// Keys are 0, 1, 2 and so on in the order of potentialCodePositions, which after
			// merging follows HashSet iteration order.
			Integer index = imageSizeVersions.keySet().size();
			imageSizeVersions.put(index, new ArrayList<>());

			double aspectRatio = cutFrame.width() / (double) cutFrame.height();
			// Crops with aspect ratio strictly between 4 and 5, such as 450x100, get extra 1.3x
			// and 1.4x versions placed first in the list.
			if (aspectRatio > 4 && aspectRatio < 5) {
				Mat scaledFrame13 = cutFrame.clone();
				resize(scaledFrame13, 1.3);
				rotate(scaledFrame13, potentialCodePosition.getAngleOfRotation());
				imageSizeVersions.get(index).add(matToBufferedImage(scaledFrame13));
				scaledFrame13.release();
				Mat scaledFrame14 = cutFrame.clone();
				resize(scaledFrame14, 1.4);
				rotate(scaledFrame14, potentialCodePosition.getAngleOfRotation());
				imageSizeVersions.get(index).add(matToBufferedImage(scaledFrame14));
				scaledFrame14.release();
			}

			Mat resizedFrame = cutFrame.clone();
			// The list for each index ends with the calculateResize version, followed by the
			// unscaled crop only when calculateResize asks for it.
			boolean addOrgCutFrameToImages = calculateResize(mat, resizedFrame);
			rotate(resizedFrame, potentialCodePosition.getAngleOfRotation());
			imageSizeVersions.get(index).add(matToBufferedImage(resizedFrame));
			renderToFile(resizedFrame, "resized_frame");
			resizedFrame.release();
			if (addOrgCutFrameToImages) {
				rotate(cutFrame, potentialCodePosition.getAngleOfRotation());
				imageSizeVersions.get(index).add(matToBufferedImage(cutFrame));
			}
			cutFrame.release();
		}
		return imageSizeVersions;
	}

	private static void rotate(Mat cutFrame, int angleOfRotation) {

		// With thresholdAngle 2, only angles whose absolute value is 3 to 87 are corrected;
		// rotation keeps the frame size, so corners may be cut off.
		if (Math.abs(angleOfRotation) > thresholdAngle && Math.abs(angleOfRotation) < (90 - thresholdAngle)) {
			Point rotPoint = new Point((double) cutFrame.cols() / 2, (double) cutFrame.rows() / 2);
			Mat rotMat = Imgproc.getRotationMatrix2D(rotPoint, angleOfRotation, 1);
			Imgproc.warpAffine(cutFrame, cutFrame, rotMat, cutFrame.size());
			rotMat.release();
		}
	}

	private static void resize(Mat cutFrame, double size) {
		// New sizes are truncated, so 101 pixels at 1.3 become 131.
		Imgproc.resize(cutFrame, cutFrame, new Size((int) (cutFrame.width() * size), (int) (cutFrame.height() * size)));
	}

	private static boolean calculateResize(Mat matOrg, Mat cutFrame) {

		boolean addOrgCutFrameToImages = false;
		double resizeNew;
		// Crops narrower than 250 pixels are tripled, for example 200 becomes 600.
		if (cutFrame.width() < 250) {
			addOrgCutFrameToImages = false;
			resizeNew = 3;
			resize(cutFrame, resizeNew);
		}
		else if (cutFrame.width() < 300) {
			addOrgCutFrameToImages = false;
			// Scales widths from 250 to 299 to about 380 pixels, for example 280 times 1.357.
			resizeNew = 380d / cutFrame.width();
			resize(cutFrame, resizeNew);
		}
		else if (cutFrame.width() < (matOrg.width() / 5.5)) {
			addOrgCutFrameToImages = true;
			resizeNew = 1.4;
			resize(cutFrame, resizeNew);
		}
		else if (cutFrame.width() < (matOrg.width() / 4.5)) {
			resizeNew = 1.3;
			resize(cutFrame, resizeNew);
		}

		else if (((double) cutFrame.width() / cutFrame.height()) > 4.75) {
			addOrgCutFrameToImages = false;
			resizeNew = 1.6;
			resize(cutFrame, resizeNew);
		}
		else if ((((double) cutFrame.width() / cutFrame.height()) > 2.50)
				&& (((double) cutFrame.width() / cutFrame.height()) < 3)) {
			addOrgCutFrameToImages = false;
			resizeNew = 2;
			resize(cutFrame, resizeNew);
		}
		// Crops matching no branch stay unscaled, and false is returned.
		return addOrgCutFrameToImages;
	}

	private static List<PotentialCodePosition> mergeRectanglesHorizontally(Mat mat, List<PotentialCodePosition> potentialCodePositions, int page)
			throws IOException {

		// The set receives merged rectangles and loses the originals afterwards, so merging does
		// not disturb the list being iterated.
		Set<PotentialCodePosition> allPotentialCodePositions = new HashSet<>(potentialCodePositions);
		List<PotentialCodePosition> codesToRemove = new ArrayList<>();
		Point recP1, recP2;
		Iterator<PotentialCodePosition> iterator = potentialCodePositions.iterator();
		while (iterator.hasNext()) {
			PotentialCodePosition potentialCodePosition = iterator.next();
			Rect rec = potentialCodePosition.getRect();
			// The left and right edge points at the box's vertical middle are used to look for a
			// neighbour on the same line.
			recP1 = new Point(rec.x, rec.y + (rec.height / 2));
			recP2 = new Point(rec.x + rec.width, recP1.y);
			for (PotentialCodePosition pCodePosition : potentialCodePositions) {
				Rect r = pCodePosition.getRect();
				// Example: rec spans x 100..300 and y 50..90, so its midline is at 70; r spans x
				// 320..500 and y 40..100. The gap 20 is under 30 and 70 lies inside 40..100, so
				// they merge into x=100, y=40, width 400, height 60.
				if (!rec.equals(r)
						&& ((Math.abs(recP1.x - (r.x + r.width)) < mergeRectanglesLessThanPixelsApart) || Math.abs(recP2.x - r.x) < mergeRectanglesLessThanPixelsApart)
						&& (recP1.y > r.y) && (recP1.y < (r.y + r.height))) {
					Rect newRectangle = r.clone();

					newRectangle.x = r.x < rec.x ? r.x : rec.x;
					newRectangle.y = r.y < rec.y ? r.y : rec.y;
					int higherEndX = rec.x + rec.width > r.x + r.width ? rec.x + rec.width : r.x + r.width;
					newRectangle.width = higherEndX - newRectangle.x;
					int higherEndY = rec.y + rec.height > r.y + r.height ? rec.y + rec.height : r.y + r.height;
					newRectangle.height = higherEndY - newRectangle.y;
					// rec leaves the list, so later rectangles cannot pair with it again; r stays
					// and may still merge with another box.
					iterator.remove();

					codesToRemove.add(pCodePosition);
					codesToRemove.add(potentialCodePosition);
					// Both are replaced by the merged rectangle, the bounding box of both, which takes
					// r's angle.
					allPotentialCodePositions.add(new PotentialCodePosition(newRectangle, pCodePosition.getAngleOfRotation()));

					// Each rectangle joins at most one neighbour per pass; merged boxes are not
					// merged again.
					break;
				}
			}

		}

		// Removal relies on PotentialCodePosition equality, and the result order follows HashSet
		// iteration, not input order.
		allPotentialCodePositions.removeAll(codesToRemove);

		if (Debug.isDebugMode()) {
			Mat mergedRects = mat.clone();
			Imgproc.cvtColor(mergedRects, mergedRects, Imgproc.COLOR_GRAY2BGR);
			for (PotentialCodePosition potentialCodePosition : allPotentialCodePositions) {
				Rect r = potentialCodePosition.getRect();
				Imgproc.rectangle(mergedRects, new Point(r.x, r.y), new Point(r.x + r.width, r.y + r.height), new Scalar(0, 0, 255), 2);

			}
			renderToFile(mergedRects, "Merged_rects_page_" + page);

		}
		return new ArrayList<PotentialCodePosition>(allPotentialCodePositions);

	}

	private static BufferedImage matToBufferedImage(Mat mat) throws IOException {
		MatOfByte mob = new MatOfByte();
		// The round trip through JPEG encoding and ImageIO decoding makes every returned image
		// lossy.
		Imgcodecs.imencode(".jpg", mat, mob);
		// convert the "matrix of bytes" into a byte array
		byte[] ba = mob.toArray();
		mob.release();
		
		BufferedImage bi = null;
		try(ByteArrayInputStream is = new ByteArrayInputStream(ba)){
			bi = ImageIO.read(is);	
		}
		return bi;
	}

	private static void renderToFile(Mat img, String fileName) throws IOException {
		// Nothing is encoded or written unless debug mode is on, so in normal runs the calls cost
		// only the check.
		if (Debug.isDebugMode()) {
			
			BufferedImage bi = matToBufferedImage(img);
			Debug.dumpImage(bi, fileName);

		}
	}
}
