/*
 * Reads barcodes from every page of a document in page order. The last accepted barcode is carried
 * from page to page so that patterns flagged skipNextIdentical can drop a repeat. For each page,
 * the union of the pattern types is decoded from the whole page image, through the filters if set
 * or after a median filter. If that accepts nothing, candidate areas from PotentialBarcodeFinder
 * are decoded. The inner PageBarcodeResolver matches each decoded barcode to a pattern and fills
 * the resolved and unresolved lists, which are then handed to page.resolve.
 */
package com.valdador.barcodereader.barcode;

import com.valdador.barcodereader.document.Document;
import com.valdador.barcodereader.document.Page;
import com.valdador.barcodereader.barcode.image.Filters;
import com.valdador.barcodereader.barcode.opencv.PotentialBarcodeFinder;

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

public class BarcodeResolver {

    private static final Logger logger = LoggerFactory.getLogger(BarcodeResolver.class);

    private final BarcodeDecoder barcodeDecoder;

    /**
     * False by default. It selects decodeMultiple over decode, and it decides whether the
     * candidate-area search continues after a group has resolved something.
     */
    private boolean multipleBarcodesPerPage;

    /**
     * Null selects the median-filter path instead of ProgressiveBarcodeResolver.
     */
    private Filters filters;

    /**
     * The default is read from PotentialBarcodeFinder when the resolver is created. The setter
     * changes it for this resolver only.
     */
    private int codesDetectionSensitivity = PotentialBarcodeFinder.codesDetectionSensitivity;

    public BarcodeResolver(BarcodeDecoder barcodeDecoder) {
        Validate.notNull(barcodeDecoder);
        this.barcodeDecoder = barcodeDecoder;
    }

    public BarcodeDecoder getBarcodeDecoder() {
        return this.barcodeDecoder;
    }

    public void setMultipleBarcodesPerPage(boolean multipleBarcodesPerPage) { this.multipleBarcodesPerPage = multipleBarcodesPerPage; }

    public boolean isMultipleBarcodesPerPage() { return this.multipleBarcodesPerPage; }

    public void setFilters(Filters filters) { this.filters = filters; }

    public Filters getFilters() { return this.filters; }

    public void setCodesDetectionSensitivity(int codesDetectionSensitivity) { this.codesDetectionSensitivity = codesDetectionSensitivity; }

    /**
     * The first page starts with no previous barcode. An exception on one page ends the loop, so
     * later pages are not resolved by this call.
     */
    public void resolveBarcodes(Document document, List<BarcodePattern> barcodePatterns) throws BarcodeResolveException {
        Validate.notNull(document);

        Barcode lastResolvedBarcode = null;
        final long started = System.currentTimeMillis();
        logger.info("Rozpoczynam odczytywanie kodów kreskowych z dokumentu {}", document);
        for (Page documentPage : document.getPages()) {
            // A page that accepts nothing passes the previous barcode on unchanged. With an empty
            // pattern list, null is returned, which resets the chain.
            lastResolvedBarcode = resolveBarcodes(documentPage, barcodePatterns, lastResolvedBarcode);
        }
        logger.info("Odczytywanie kodów kreskowych z dokumentu {} zakończone: {} [ms]", document, (System.currentTimeMillis() - started));
    }

    private Barcode resolveBarcodes(Page page, List<BarcodePattern> barcodePatterns, Barcode lastResolvedBarcode) throws BarcodeResolveException {
        // Validate throws IllegalStateException if the page is already resolved, so running twice
        // over the same document fails on its first page.
        Validate.validState(!page.isResolved());

        final List<ResolvedBarcode> resolvedBarcodes = new ArrayList<ResolvedBarcode>();
        final List<Barcode> unresolvedBarcodes = new ArrayList<Barcode>();
        // No image is converted here; the page is still marked resolved, with two empty lists.
        if (barcodePatterns.isEmpty()) {
            // Przerywamy, bo i tak nie mamy niczego do przekazywania
            page.resolve(resolvedBarcodes, unresolvedBarcodes);
            return null;
        }

        // Tworzymy unikalną listę typów kodów kreskowych, które chcemy przetwarzać
        Set<BarcodeType> types = new HashSet<BarcodeType>();
        // A HashSet collapses types shared by several patterns, so one decode pass covers every
        // pattern. The order of types is unspecified.
        for (BarcodePattern pattern : barcodePatterns) {
            for (BarcodeType type : pattern.getBarcodeTypes()) {
                types.add(type);
            }
        }

        try {
            // The resolver fills the two lists in place, and the same instances are then passed to
            // page.resolve.
            PageBarcodeResolver pageResolver = new PageBarcodeResolver(page, barcodePatterns, lastResolvedBarcode,
                                                                       resolvedBarcodes, unresolvedBarcodes);
            decodeBarcodes(page, types, pageResolver);
            page.resolve(resolvedBarcodes, unresolvedBarcodes);
            return pageResolver.lastResolvedBarcode;
        } catch (Exception e) {
            // This covers IOException from image conversion and runtime exceptions alike;
            // page.resolve is not reached when decoding throws.
            throw new BarcodeResolveException(page, e);
        }
    }

    /**
     * Skipping needs both the flag and equality with the last accepted barcode, which may come
     * from an earlier page. For example, if page 1 accepts X and page 2 decodes X under such a
     * pattern, X goes to the unresolved list.
     */
    private boolean shouldOmmit(BarcodePattern matchingPattern, Barcode barcode, Barcode lastResolvedBarcode) {
        if (!matchingPattern.skipNextIdentical()) {
            return false;
        }
        return barcode.equals(lastResolvedBarcode);
    }

    /**
     * With filters set, the page image goes through their steps until one resolves a barcode;
     * without them a median filter is applied before decoding to reduce noise in the scan. When
     * the whole page still resolves nothing, the potential code areas found on it are decoded.
     */
    private void decodeBarcodes(Page page, Collection<BarcodeType> barcodeTypes, PageBarcodeResolver pageResolver) throws IOException {
        final BarcodeType[] types = barcodeTypes.toArray(new BarcodeType[barcodeTypes.size()]);
        BufferedImage image = page.convertToImage();
        if (filters != null) {
            new ProgressiveBarcodeResolver(pageResolver, image, types).decodeBarcodes();
        } else {
            pageResolver.decodeBarcodes(processImage(image), types);
        }
        // The fallback runs only when no barcode was accepted. Barcodes that were found but did
        // not match a pattern do not prevent it.
        if (!pageResolver.hasResolvedBarcodes()) {
            // In each group, area images are tried in order until one yields any barcode, matched
            // or not; the search then moves on to the next group.
            for (List<BufferedImage> codeImages : PotentialBarcodeFinder.find(image, page.getPageNumber(), types, codesDetectionSensitivity).values()) {
                for (BufferedImage codeImage : codeImages) {
                    if (pageResolver.decodeBarcodes(codeImage, types)) {
                        break;
                    }
                }
                // In single mode the search ends at the first group that leaves an accepted
                // barcode; in multiple mode every group is tried.
                if (pageResolver.hasResolvedBarcodes() && !multipleBarcodesPerPage) {
                    return;
                }
            }
        }
    }

    private Barcode[] decodeImage(BufferedImage image, BarcodeType[] types) {
        if(multipleBarcodesPerPage)
            return barcodeDecoder.decodeMultiple(image, types);
        else
            return barcodeDecoder.decode(image, types);
    }

    private BufferedImage processImage(BufferedImage image) throws IOException {
        // Wraps the image for ImageJ with an empty title, then returns the processor's
        // median-filtered pixels as a BufferedImage.
        final ImagePlus imagePlus = new ImagePlus("", image);
        ImageProcessor processor = imagePlus.getProcessor();
        processor.medianFilter();
        return processor.getBufferedImage();
    }

    /**
     * The first matching pattern in list order wins, so order gives priority where patterns
     * overlap. With A as CODE_128 \d+ followed by B as CODE_128 without a regex, the value 123
     * goes to A and AB goes to B. If nothing matches, null is returned.
     */
    private BarcodePattern findMatchingBarcodePattern(Barcode barcode, List<BarcodePattern> barcodePatterns) {
        for (BarcodePattern pattern : barcodePatterns) {
            if (pattern.matches(barcode)) {
                return pattern;
            }
        }
        return null;
    }

    /**
     * Resolves the barcodes of one page. Each decoded image adds its barcodes to the page's lists;
     * a barcode already found on the page is not added again.
     */
    public class PageBarcodeResolver {

        private final Page page;
        private final List<BarcodePattern> barcodePatterns;
        /**
         * This list and the next are the instances created in the outer resolveBarcodes and later
         * passed to page.resolve.
         */
        private final List<ResolvedBarcode> resolvedBarcodes;
        private final List<Barcode> unresolvedBarcodes;
        /**
         * Starts as the previous page's last accepted barcode, changes with each acceptance, and
         * is read back by the outer resolveBarcodes when the page is finished.
         */
        private Barcode lastResolvedBarcode;

        PageBarcodeResolver(Page page, List<BarcodePattern> barcodePatterns, Barcode lastResolvedBarcode,
                            List<ResolvedBarcode> resolvedBarcodes, List<Barcode> unresolvedBarcodes) {
            this.page = page;
            this.barcodePatterns = barcodePatterns;
            this.lastResolvedBarcode = lastResolvedBarcode;
            this.resolvedBarcodes = resolvedBarcodes;
            this.unresolvedBarcodes = unresolvedBarcodes;
        }

        public Filters getFilters() {
            return filters;
        }

        /**
         * True once a barcode has matched a pattern and was not skipped. Skipped and unmatched
         * barcodes land in the unresolved list instead.
         */
        public boolean hasResolvedBarcodes() {
            return !resolvedBarcodes.isEmpty();
        }

        /**
         * Decodes the image and sorts its barcodes; true when a barcode was found in it.
         */
        public boolean decodeBarcodes(BufferedImage image, BarcodeType[] types) {
            Barcode[] barcodes = decodeImage(image, types);
            for (Barcode barcode : barcodes) {
                // A barcode already in either list for this page, such as one found on the whole
                // page and again in a candidate area, is ignored.
                if (unresolvedBarcodes.contains(barcode) || resolvedBarcodes.stream().anyMatch(barcode::equals)) {
                    continue;
                }
                final BarcodePattern matchingPattern = findMatchingBarcodePattern(barcode, barcodePatterns);
                if (matchingPattern != null) {
                    if (shouldOmmit(matchingPattern, barcode, lastResolvedBarcode)) {
                        logger.info("Found barcode {} matching the pattern {} on {} will be skipped because it is identical to the last found barcode {}",
                                barcode, matchingPattern, page, lastResolvedBarcode);
                        // A skipped barcode does not replace lastResolvedBarcode.
                        unresolvedBarcodes.add(barcode);
                    } else {
                        logger.info("Found barcode {} matching the pattern {} on {}",
                                barcode, matchingPattern, page);
                        resolvedBarcodes.add(new ResolvedBarcode(barcode, matchingPattern));
                        // Later barcodes on this page and on following pages are checked for
                        // skipping against this one.
                        lastResolvedBarcode = barcode;
                    }
                } else {
                    logger.debug("Found barcode {} does not match any of the patterns on {}", barcode, page);
                    unresolvedBarcodes.add(barcode);
                }
            }
            // True whenever the decoder returned anything, even if every barcode was a duplicate,
            // skipped or unmatched; this is what stops the loop over area images.
            return barcodes.length > 0;
        }
    }

}
