package com.valdador.barcodereader.barcode;

import com.valdador.barcodereader.document.Document;
import com.valdador.barcodereader.document.Page;

import ij.ImagePlus;
import ij.process.ImageProcessor;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Decodes every page of a document and splits the barcodes found into resolved ones, tied to the
 * first matching pattern, and unresolved ones.
 */
public class BarcodeResolver {

    private static final Logger logger = LoggerFactory.getLogger(BarcodeResolver.class);

    private final BarcodeDecoder barcodeDecoder;

    private boolean multipleBarcodesPerPage;

    public BarcodeResolver(BarcodeDecoder barcodeDecoder) {
        Validate.notNull(barcodeDecoder);
        this.barcodeDecoder = barcodeDecoder;
    }

    public BarcodeDecoder getBarcodeDecoder() {
        return this.barcodeDecoder;
    }

    public void setMultipleBarcodesPerPage(boolean multipleBarcodesPerPage) { this.multipleBarcodesPerPage = multipleBarcodesPerPage; }

    public boolean isMultipleBarcodesPerPage() { return this.multipleBarcodesPerPage; }

    /**
     * Pages are handled in order, and the last resolved barcode is carried from page to page. This
     * lets skipNextIdentical drop a repeat found on the following page.
     */
    public void resolveBarcodes(Document document, List<BarcodePattern> barcodePatterns) throws BarcodeResolveException {
        Validate.notNull(document);

        Barcode lastResolvedBarcode = null;
        final long started = System.currentTimeMillis();
        logger.info("Rozpoczynam odczytywanie kodów kreskowych z dokumentu {}", document);
        for (Page documentPage : document.getPages()) {
            lastResolvedBarcode = resolveBarcodes(documentPage, barcodePatterns, lastResolvedBarcode);
        }
        logger.info("Odczytywanie kodów kreskowych z dokumentu {} zakończone: {} [ms]", document, (System.currentTimeMillis() - started));
    }

    private Barcode resolveBarcodes(Page page, List<BarcodePattern> barcodePatterns, Barcode lastResolvedBarcode) throws BarcodeResolveException {
        // A page may be resolved only once; an already resolved page makes this throw
        // IllegalStateException.
        Validate.validState(!page.isResolved());

        final List<ResolvedBarcode> resolvedBarcodes = new ArrayList<ResolvedBarcode>();
        final List<Barcode> unresolvedBarcodes = new ArrayList<Barcode>();
        // With no patterns the page is still marked resolved with empty lists, and returning null
        // clears the carried barcode for the next page.
        if (barcodePatterns.isEmpty()) {
            // Przerywamy, bo i tak nie mamy niczego do przekazywania
            page.resolve(resolvedBarcodes, unresolvedBarcodes);
            return null;
        }

        // Tworzymy unikalną listę typów kodów kreskowych, które chcemy przetwarzać
        Set<BarcodeType> types = new HashSet<BarcodeType>();
        for (BarcodePattern pattern : barcodePatterns) {
            for (BarcodeType type : pattern.getBarcodeTypes()) {
                types.add(type);
            }
        }

        try {
            Barcode[] barcodes = decodeBarcodes(page, types);
            for (Barcode barcode : barcodes) {
                final BarcodePattern matchingPattern = findMatchingBarcodePattern(barcode, barcodePatterns);
                if (matchingPattern != null) {
                    // A skipped duplicate goes to the unresolved list and leaves
                    // lastResolvedBarcode unchanged.
                    if (shouldOmmit(matchingPattern, barcode, lastResolvedBarcode)) {
                        logger.info("Found barcode {} matching the pattern {} on {} will be skipped because it is identical to the last found barcode {}",
                                new Object[]{barcode, matchingPattern, page, lastResolvedBarcode});
                        unresolvedBarcodes.add(barcode);
                    } else {
                        logger.info("Found barcode {} matching the pattern {} on {}",
                                new Object[]{barcode, matchingPattern, page});
                        resolvedBarcodes.add(new ResolvedBarcode(barcode, matchingPattern));
                        lastResolvedBarcode = barcode;
                    }
                } else {
                    logger.debug("Found barcode {} does not match any of the patterns on {}", barcode, page);
                    unresolvedBarcodes.add(barcode);
                }
            }
            page.resolve(resolvedBarcodes, unresolvedBarcodes);
            return lastResolvedBarcode;
        } catch (Exception e) {
            throw new BarcodeResolveException(page, e);
        }
    }

    private boolean shouldOmmit(BarcodePattern matchingPattern, Barcode barcode, Barcode lastResolvedBarcode) {
        // Only patterns created with skipNextIdentical set ever drop a repeat.
        if (!matchingPattern.skipNextIdentical()) {
            return false;
        }
        return barcode.equals(lastResolvedBarcode);
    }

    private Barcode[] decodeBarcodes(Page page, Collection<BarcodeType> barcodeTypes) throws IOException {
        final BarcodeType[] types = barcodeTypes.toArray(new BarcodeType[barcodeTypes.size()]);
        BufferedImage image = page.convertToImage();
        // A median filter is applied before decoding to reduce noise in the scan.
        image = processImage(image);

        if(multipleBarcodesPerPage)
            return barcodeDecoder.decodeMultiple(image, types);
        else
            return barcodeDecoder.decode(image, types);
    }

    private BufferedImage processImage(BufferedImage image) throws IOException {
        final ImagePlus imagePlus = new ImagePlus("", image);
        ImageProcessor processor = imagePlus.getProcessor();
        processor.medianFilter();
        return processor.getBufferedImage();
    }

    /**
     * Pattern order matters: the first pattern that accepts the barcode wins, even if later ones
     * match too.
     */
    private BarcodePattern findMatchingBarcodePattern(Barcode barcode, List<BarcodePattern> barcodePatterns) {
        for (BarcodePattern pattern : barcodePatterns) {
            if (pattern.matches(barcode)) {
                return pattern;
            }
        }
        return null;
    }

}
