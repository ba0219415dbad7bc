// Stand-in: the maker's PDF utility library (served nowhere), written on PDFBox: resizePdf
// renders every page at 200 dpi times the scale and stores it again as a JPEG of the given
// quality (compression, 0.1 to 1.0).
package com.valdador.pdfutils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.pdfbox.exceptions.COSVisitorException;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.apache.pdfbox.pdmodel.graphics.xobject.PDJpeg;

public class PdfUtils {

    private static final int BASE_DPI = 200;

    /**
     * @param keepPageSize true: pages keep their size; false: page size is scaled as well
     */
    @SuppressWarnings("unchecked")
    public static void resizePdf(String source, String target, double scale, float compression, boolean keepPageSize)
            throws IOException {
        try (PDDocument in = PDDocument.load(new File(source)); PDDocument out = new PDDocument()) {
            for (PDPage page : (List<PDPage>) in.getDocumentCatalog().getAllPages()) {
                PDRectangle box = page.findMediaBox();
                BufferedImage image = page.convertToImage(BufferedImage.TYPE_INT_RGB, (int) Math.max(1, Math.round(BASE_DPI * scale)));
                float width = keepPageSize ? box.getWidth() : (float) (box.getWidth() * scale);
                float height = keepPageSize ? box.getHeight() : (float) (box.getHeight() * scale);
                PDPage resized = new PDPage(new PDRectangle(width, height));
                out.addPage(resized);
                PDJpeg jpeg = new PDJpeg(out, image, compression);
                try (PDPageContentStream content = new PDPageContentStream(out, resized)) {
                    content.drawXObject(jpeg, 0, 0, width, height);
                }
            }
            out.save(target);
        } catch (COSVisitorException e) {
            throw new IOException("Cannot write " + target, e);
        }
    }
}
