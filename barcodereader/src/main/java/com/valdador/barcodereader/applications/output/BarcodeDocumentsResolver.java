/*
 * Reads barcode values from every configured source document and records each value with that
 * document's file id, without creating or changing archive documents. One resolver is built in the
 * constructor and reused for every document and every call to execute. Each document is opened
 * through the DocumentService, resolved against patterns rebuilt from the configuration, and
 * closed in a finally block even when resolving fails. Results go into a fresh BarcodeAppResults
 * object per execute call.
 */
package com.valdador.barcodereader.applications.output;

import com.valdador.barcodereader.applications.BarcodeAppConfiguration;
import com.valdador.barcodereader.applications.BarcodeAppResults;
import com.valdador.barcodereader.barcode.Barcode;
import com.valdador.barcodereader.barcode.BarcodePattern;
import com.valdador.barcodereader.barcode.BarcodeResolveException;
import com.valdador.barcodereader.barcode.BarcodeResolver;
import com.valdador.barcodereader.barcode.BarcodeType;
import com.valdador.barcodereader.barcode.zxing.ZxingBarcodeDecoder;
import com.valdador.barcodereader.document.Document;
import com.valdador.barcodereader.services.DocumentService;
import com.valdador.pwfl.archive.WfDocument;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads barcode values from each source document without creating new documents. Each value is
 * paired with its source file id.
 */
public class BarcodeDocumentsResolver {
	
	private static final Logger log = LoggerFactory.getLogger(BarcodeDocumentsResolver.class);

	/**
	 * Used only by the parameterless createBarcodeResolver; the constructor passes the configured
	 * flag instead.
	 */
	private static final boolean DEFAULT_MULTIPLE_BARCODES_PER_PAGE = false;

	private final DocumentService documentService;
	private final BarcodeAppConfiguration cfg;
	/**
	 * Decoder, sensitivity, filters and the multiple-barcodes flag are read from the configuration
	 * once, when this resolver is built in the constructor.
	 */
	private final BarcodeResolver barcodeResolver;
	
	public BarcodeDocumentsResolver(BarcodeAppConfiguration cfg, DocumentService documentService) {
		Validate.notNull(cfg, "Configuration cannot be null");
		Validate.notNull(documentService, "DocumentService cannot be null");

		this.cfg = cfg;
		this.documentService = documentService;
		// The multiple-barcodes flag comes from the configuration, and collectResults records
		// every barcode found on a page, so several barcodes per page each produce a result entry.
		this.barcodeResolver = createBarcodeResolver(cfg.getMultipleBarcodesPerPage());
	}
	
	public BarcodeAppResults execute() throws BarcodeResolveException, IOException {
		// A new results object per call means a second execute call does not carry over values
		// from the first.
		var results = new BarcodeAppResults();
		var sourceDocuments = cfg.getSourceDocuments();

		// Null or empty input gives empty results, and ReadBarcodesApp then writes no outputs.
		if (sourceDocuments == null || sourceDocuments.isEmpty()) {
			log.warn("No source documents to process");
			return results;
		}
		
		for(WfDocument wfDocument : sourceDocuments) {
			processDocument(wfDocument, results);
		}

		log.debug("Number of barcodes found in all documents: {}", results.getBarcodes().size());

		return results;
	}

	private void processDocument(WfDocument wfDocument, BarcodeAppResults results) throws BarcodeResolveException, IOException {
		// Opened before the try block, so if opening fails there is no document to close.
		Document sourceDocument = documentService.getDocumentFromPath(wfDocument.getFile().getFullPath());
		try {
			// Patterns are rebuilt for each document, so an invalid barcode type name fails on the
			// first document before any results are collected.
			var barcodePatterns = createBarcodePatterns();

			barcodeResolver.resolveBarcodes(sourceDocument, barcodePatterns);

			collectResults(sourceDocument, results, wfDocument.getFile().getId());
		} finally {
			sourceDocument.close();
		}
	}

	private List<BarcodePattern> createBarcodePatterns() {
		String[] packageBarcodeIds = cfg.getPackageBarcodeIds();
		String[] barcodePatterns = cfg.getBarcodePatterns();
		// Types are converted before the null checks below, so empty or missing types throw from
		// getBarcodeTypes first.
		BarcodeType[] barcodeTypes = getBarcodeTypes();

		Validate.notNull(barcodePatterns, "Barcode patterns cannot be null");
		Validate.notNull(barcodeTypes, "Barcode types cannot be null");

		int patternsCount = barcodePatterns.length;
		// Package ids are optional, but when given their length must match the patterns, even
		// though the patterns here do not use them.
		if (packageBarcodeIds != null && packageBarcodeIds.length != patternsCount) {
			throw new IllegalArgumentException("Package barcode IDs array length must match barcode patterns array length");
		}

		// Both the name and the pattern are the configured pattern string, and every pattern
		// shares the same type array. Example: patterns [P1, P2] with types [QR] give two patterns
		// named P1 and P2, each accepting QR.
		return IntStream.range(0, patternsCount)
				.mapToObj(i -> new BarcodePattern(barcodePatterns[i], barcodePatterns[i], barcodeTypes))
				.collect(Collectors.toList());
	}

	/**
	 * Takes the file id as a primitive long, so the boxed id from the caller is unboxed here.
	 */
	private void collectResults(Document sourceDocument, BarcodeAppResults results, long fileId) {
		// Values are added in page order with duplicates kept; each one repeats the source file
		// id.
		sourceDocument.getPages().stream()
				.flatMap(page -> page.getResolvedBarcodes().stream())
				.map(Barcode::getValue)
				.forEach(result -> {
					results.addBarcode(result, fileId);
				});
	}

	private BarcodeType[] getBarcodeTypes() {
		String[] barcodesTypesStrings = cfg.getBarcodesTypes();
		// BarcodeType.valueOf throws IllegalArgumentException for any string that is not an exact
		// constant name.
		if (barcodesTypesStrings == null || barcodesTypesStrings.length == 0) {
			throw new IllegalArgumentException("Barcode types cannot be null or empty");
		}
		return Arrays.stream(barcodesTypesStrings)
				.map(BarcodeType::valueOf)
				.toArray(BarcodeType[]::new);
	}
	
	private BarcodeResolver createBarcodeResolver() {
		return createBarcodeResolver(DEFAULT_MULTIPLE_BARCODES_PER_PAGE);
	}

	private BarcodeResolver createBarcodeResolver(boolean multipleBarcodePerPage) {
		ZxingBarcodeDecoder decoder = new ZxingBarcodeDecoder();
		BarcodeResolver resolver = new BarcodeResolver(decoder);
		resolver.setMultipleBarcodesPerPage(multipleBarcodePerPage);
		resolver.setCodesDetectionSensitivity(cfg.getCodesDetectionSensitivity());
		// Filters are attached only when configured and haveSteps() is true.
		if (cfg.getFilters() != null && cfg.getFilters().haveSteps()) {
			resolver.setFilters(cfg.getFilters());
		}
		return resolver;
	}
	
}
