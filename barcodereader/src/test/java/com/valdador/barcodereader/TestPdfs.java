/*
 * Builds synthetic scan PDFs for the tests and counts their pages. Each page is a grey image with
 * ZXing barcodes stacked 400 pixels apart, a text label and optional salt-and-pepper noise,
 * embedded with PDFBox as a full A4 page. A fixed Random seed keeps the noise pattern the same on
 * every run, so the noisy-input tests repeat exactly.
 */
package com.valdador.barcodereader;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Random;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.apache.pdfbox.pdmodel.graphics.xobject.PDPixelMap;

/** Writes test PDFs: each page a scanned A4 image (100 dpi) with the given barcodes drawn on it. */
public class TestPdfs {

    /** Barcode texts per page ("QR:" prefix for a QR code, else CODE_128); an empty page has none. */
    public static File write(File file, List<List<String>> pages, double noise) throws Exception {
        // Black bars on white, with no dark block.
        return write(file, pages, noise, 0, 255);
    }

    /** Bars drawn in the grey level bar on spaces of the level space, beside a black block. */
    public static File write(File file, List<List<String>> pages, double noise, int bar, int space) throws Exception {
        // Creates parent folders so tests can write into new subfolders such as in/sub.
        file.getParentFile().mkdirs();
        try (PDDocument document = new PDDocument()) {
            // Seeded once per document, so noise differs from page to page but repeats across
            // runs.
            Random random = new Random(7);
            for (List<String> codes : pages) {
                BufferedImage image = new BufferedImage(827, 1169, BufferedImage.TYPE_BYTE_GRAY);
                Graphics2D g = image.createGraphics();
                g.setColor(Color.WHITE);
                g.fillRect(0, 0, image.getWidth(), image.getHeight());
                // The first code sits at y=80 and each later one 400 lower. Three codes fit on a
                // page; a fourth would start at y=1280, below the 1169-pixel height.
                int y = 80;
                for (String code : codes) {
                    boolean qr = code.startsWith("QR:");
                    // QR codes are 200x200 and CODE_128 codes 360x90; the "QR:" prefix is stripped
                    // before encoding.
                    BitMatrix matrix = new MultiFormatWriter().encode(qr ? code.substring(3) : code,
                            qr ? BarcodeFormat.QR_CODE : BarcodeFormat.CODE_128, qr ? 200 : 360, qr ? 200 : 90);
                    g.drawImage(MatrixToImageWriter.toBufferedImage(matrix,
                            new com.google.zxing.client.j2se.MatrixToImageConfig(0xFF000000 | bar * 0x10101, 0xFF000000 | space * 0x10101)), 120, y, null);
                    y += 400;
                }
                g.setColor(Color.BLACK);
                // The 300-pixel black band from y=700 is drawn only when spaces are grey, so
                // default pages hold nothing but codes and text.
                if (space < 255) {
                    g.fillRect(0, 700, image.getWidth(), 300);
                }
                g.drawString("Page text " + codes, 120, 1100);
                g.dispose();
                // With noise 0.05 on 827x1169 pixels, the loop runs 48,339 times, each time
                // setting a random pixel to 0 or 255. A pixel can be hit twice, so at most that
                // many pixels change.
                for (int i = 0; i < noise * image.getWidth() * image.getHeight(); i++) {
                    image.getRaster().setSample(random.nextInt(image.getWidth()), random.nextInt(image.getHeight()), 0,
                            random.nextBoolean() ? 0 : 255);
                }
                PDPage page = new PDPage(PDPage.PAGE_SIZE_A4);
                document.addPage(page);
                PDPixelMap pixels = new PDPixelMap(document, image);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    // Stretches the image over the whole media box, mapping the 827x1169 pixels
                    // onto A4 at about 100 dpi.
                    content.drawXObject(pixels, 0, 0, page.getMediaBox().getWidth(), page.getMediaBox().getHeight());
                }
            }
            document.save(file);
        }
        return file;
    }

    public static int pageCount(File file) throws Exception {
        // A missing file makes load throw, so the calling test fails instead of seeing a count.
        try (PDDocument document = PDDocument.load(file)) {
            return document.getNumberOfPages();
        }
    }
}
