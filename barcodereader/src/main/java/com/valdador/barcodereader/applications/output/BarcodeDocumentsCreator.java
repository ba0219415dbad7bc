/*
 * Splits each source PDF into new archive documents at the pages that carry a barcode. Pages from
 * one barcode page up to the next barcode page form one document. That document is named after the
 * barcode value and given the class encoded in the matching pattern's name. Pattern names have the
 * form "packageId:className"; they are built in resolveBarcodesWithPatterns and split again when
 * documents are created. Pages before the first barcode, or the whole file when it has none, are
 * handled by the configured undefined-documents mode. The page sets and current barcode are reset
 * for each source document, while results and barcodePackages accumulate across the whole run.
 */
package com.valdador.barcodereader.applications.output;

import com.valdador.barcodereader.applications.BarcodeAppConfiguration;
import com.valdador.barcodereader.applications.BarcodeAppResults;
import com.valdador.barcodereader.barcode.BarcodePattern;
import com.valdador.barcodereader.barcode.BarcodeResolveException;
import com.valdador.barcodereader.barcode.BarcodeResolver;
import com.valdador.barcodereader.barcode.BarcodeType;
import com.valdador.barcodereader.barcode.ResolvedBarcode;
import com.valdador.barcodereader.barcode.zxing.ZxingBarcodeDecoder;
import com.valdador.barcodereader.document.Document;
import com.valdador.barcodereader.document.Page;
import com.valdador.barcodereader.document.PageSet;
import com.valdador.barcodereader.document.pdf.PdfDocumentHandler;
import com.valdador.barcodereader.document.support.OrderedPageSet;
import com.valdador.barcodereader.services.DocumentService;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.archive.util.DocumentDefinition;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BarcodeDocumentsCreator {
	
	private static final Logger log = LoggerFactory.getLogger(BarcodeDocumentsCreator.class);
	
	/**
	 * Used to open source files, look up document class ids, add created documents to the archive
	 * and run their actions.
	 */
	DocumentService documentService;
	private BarcodeAppConfiguration cfg;
	private BarcodeAppResults results;
	/**
	 * Keyed by package barcode id. This is filled by preparePackages at the start of execute and
	 * read in createDocument.
	 */
	Map<String, BarcodePackage> barcodePackages;
	/**
	 * Holds pages seen before the first barcode of the current source document.
	 */
	private OrderedPageSet prePageSet = new OrderedPageSet();
	/**
	 * The barcode whose document is being collected. It stays null until the first barcode page of
	 * the current source document.
	 */
	private ResolvedBarcode currentBarcode = null;
	private OrderedPageSet currentPageSet = new OrderedPageSet();
	
	public BarcodeDocumentsCreator(BarcodeAppConfiguration cfg, DocumentService documentService) {
		this.cfg = cfg;
		this.results = new BarcodeAppResults();
		this.documentService = documentService;
	}
	
	/**
	 * Packages must be prepared first, because creating a document looks up its package. Each
	 * source document is set as current before it is processed, since the data and naming methods
	 * read it from cfg.
	 */
	public BarcodeAppResults execute() throws BarcodeResolveException, IOException {
		preparePackages();
		
		for(WfDocument document : cfg.getSourceDocuments()) {
			cfg.setCurrentSourceDocument(document);
			resolveBarcodesWithPatterns();
		}

		log.debug("Number of barcodes found in all documents: " + results.getBarcodes().size());

		return results;
	}
	
	/**
	 * packageBarcodeIds and documentClassesNames are parallel arrays, and entry i of one pairs
	 * with entry i of the other. For example, ids ["A","A","B"] with classes ["Inv","Ord","Rec"]
	 * give A→[Inv,Ord] and B→[Rec]. A class repeated under the same id is listed twice.
	 */
	private void preparePackages() {
		Map<String, List<String>> barcodePackagesMap = new HashMap<String, List<String>>();
		for (int i = 0; i < cfg.getPackageBarcodeIds().length; i++) {
			if (barcodePackagesMap.get(cfg.getPackageBarcodeIds()[i]) == null) {
				barcodePackagesMap.put(cfg.getPackageBarcodeIds()[i], new ArrayList<String>());
			}
			barcodePackagesMap.get(cfg.getPackageBarcodeIds()[i]).add(cfg.getDocumentClassesNames()[i]);
		}
		
		this.barcodePackages = new HashMap<String, BarcodePackage>();
		for (Map.Entry<String, List<String>> entry : barcodePackagesMap.entrySet()) {
			this.barcodePackages.put(entry.getKey(), new BarcodePackage(entry.getKey(), entry.getValue()));
		}
	}
	
	private void resolveBarcodesWithPatterns() throws BarcodeResolveException, IOException {
		// Prepare barcodePatterns
		List<BarcodePattern> barcodePatterns = new ArrayList<BarcodePattern>();
		Document sourceDocument = documentService.getDocumentFromPath(cfg.getCurrentSourceDocument().getFile().getFullPath());
		for (int j = 0; j < cfg.getBarcodePatterns().length; j++) {
			// Pattern j takes its name from entry j of the package id and class name arrays, so
			// both arrays must be at least as long as barcodePatterns. For example, "A" and "Inv"
			// give the name "A:Inv". Every pattern gets the full list of configured barcode types.
			barcodePatterns.add(new BarcodePattern(cfg.getPackageBarcodeIds()[j] + ":" + cfg.getDocumentClassesNames()[j], cfg.getBarcodePatterns()[j], getBarcodeTypes()));
		}
		
		// The finally block closes the source document even when resolving or merging throws, for
		// example on a page with several barcodes.
		try {
			// Resolve
			resolveBarcodes(sourceDocument, barcodePatterns, false);

			mergePagesIntoDocumentsWithBarcode(sourceDocument.getPages());
		} finally {
			sourceDocument.close();
		}

	}
	
	private BarcodeType[] getBarcodeTypes() {
		String[] barcodesTypesStrings = cfg.getBarcodesTypes();
		BarcodeType[] barcodesTypes = new BarcodeType[barcodesTypesStrings.length];
		for(int i = 0; i < barcodesTypesStrings.length; i++) {
			// valueOf needs the exact enum constant name. Any other string throws an
			// IllegalArgumentException and stops the whole run.
			barcodesTypes[i] = BarcodeType.valueOf(barcodesTypesStrings[i]);
		}
		return barcodesTypes;
	}
	
	/**
	 * A new decoder and resolver are built for each source document. Filters are applied only when
	 * a configuration exists and has at least one step.
	 */
	private void resolveBarcodes(Document document, List<BarcodePattern> patterns, boolean multipleBarcodesPerPage) throws BarcodeResolveException {
		ZxingBarcodeDecoder decoder = new ZxingBarcodeDecoder();
		BarcodeResolver resolver = new BarcodeResolver(decoder);
		resolver.setMultipleBarcodesPerPage(multipleBarcodesPerPage);
		resolver.setCodesDetectionSensitivity(cfg.getCodesDetectionSensitivity());
		if (cfg.getFilters() != null && cfg.getFilters().haveSteps()) {
			resolver.setFilters(cfg.getFilters());
		}
		resolver.resolveBarcodes(document, patterns);
	}
	
	/**
	 * Trace for pages [p1, p2 with X, p3, p4 with Y]: p1 goes to prePageSet and p2 starts X's set.
	 * p3 joins X's set. p4 creates X's document from {p2,p3} and starts {p4}. After the loop, Y's
	 * document is created from {p4}, and then p1 is handled as undefined. Undefined pages are
	 * therefore always recorded after the barcode documents of the same source.
	 */
	private void mergePagesIntoDocumentsWithBarcode(List<Page> pages) throws IOException {
		prePageSet = new OrderedPageSet();
		currentBarcode = null;
		currentPageSet = new OrderedPageSet();
		
		for(Page page : pages) {
			resolvePage(page);
		}
		
		// With no barcode at all, every page is still in prePageSet and the whole file goes
		// through undefined handling. This also happens when the document has no pages.
		if (currentBarcode == null) {
			resolveUndefinedPage();
			return;
		}
		createDocument();
		
		// If there were some pages before the first barcode
		if (prePageSet.getSize() > 0) {
			resolveUndefinedPage();
		}
	}
	
	private void resolveUndefinedPage() throws IOException {
		// SKIP records nothing. UNCLASSIFIED records a row with zero ids and an empty class but
		// creates no document. MOVE stores the pre-barcode pages as a new document of the
		// undefined class and records its ids.
		switch(cfg.getUndefinedDocumentsHandling()) {					
			// SKIP
			case SKIP:
				// Do nothing
			break;
			case UNCLASSIFIED:
				addUndefinedDocumentData(0L, 0L, "");
			break;
			// MOVE
			case MOVE:
				WfDocument document = createUndefinedDocument();
				addUndefinedDocumentData(document.getId(), document.getFile().getId(), cfg.getUndefinedDocumentsClass());
			break;
			// Other
			default:
				new IllegalArgumentException("Unknown UndefinedDocumentsHandling type!");
			break;
		}
	}
	
	private void resolvePage(Page page) throws IOException {
		List<ResolvedBarcode> resolvedBarcodes = page.getResolvedBarcodes();
		if (resolvedBarcodes.size() == 0) {
			resolvePageWithoutBarcode(page);
		} else if(resolvedBarcodes.size() == 1) {
			resolvePageWithBarcode(page, resolvedBarcodes);
		} else {
			// Any page with two or more resolved barcodes aborts processing of the current source
			// and every later one.
			throw new IllegalArgumentException("Application is not accepting multiple barcodes on one page!");
		}
	}
	
	// If current barcode is not setted then there is no any page so there is no document to create
	private void createDocument() throws IOException {
		// split(":") yields the package id at index 0 and the class name at index 1. Any text
		// after a second colon is dropped.
		String[] packageIdAndClassName = currentBarcode.getPattern().getName().split(":");				
		WfDocument createdDocument = createDocumentFromBarcodePages();
		BarcodePackage barcodePackage = barcodePackages.get(packageIdAndClassName[0]);
		// The barcode is added to its package, so a package collects the values of every document
		// created under it during the run.
		barcodePackage.addBarcodeFromDocumentClass(currentBarcode.getValue(), packageIdAndClassName[1]);
		// The created file id is passed both as the target file id and as the id stored with the
		// barcode.
		addDocumentData(createdDocument.getId(),
						createdDocument.getFile().getId(),
						barcodePackage,
						createdDocument.getFile().getId());
		executeDocumentActions(createdDocument);
	}			
	
	private void resolvePageWithBarcode(Page page, List<ResolvedBarcode> resolvedBarcodes) throws IOException {
		// A new barcode page closes the previous barcode's document before a fresh page set is
		// started. The first barcode page only starts the set.
		if (currentBarcode != null) {
			createDocument();
			currentPageSet = new OrderedPageSet();
		}
		
		currentPageSet.addPage(page);
		

		currentBarcode = resolvedBarcodes.get(0);
	}
	
	private void executeDocumentActions(WfDocument createdDocument) {
		// Archive actions always run. Process actions run only when documents are also added to
		// the process.
		documentService.executeNewDocumentInArchiveActions(createdDocument);
		if(cfg.getAddDocumentsToProcess()) {
			documentService.executeNewDocumentInProcessActions(createdDocument);
		}
	}
	
	private void resolvePageWithoutBarcode(Page page) {
		if (currentBarcode == null)
			prePageSet.addPage(page);
		else
			currentPageSet.addPage(page);
	}
	
	private WfDocument createUndefinedDocument() throws IOException {
		// The name uses the source document's class id, so undefined pages from sources of the
		// same class share one temp file name. This is used in turn, because each temp file is
		// deleted right after the document is added.
		String newFileName = "Unclassified_" + cfg.getCurrentSourceDocument().getDocumentClassId() + ".pdf";
		File tempFile = getTempFile(newFileName);
		DocumentDefinition documentDefinition = new DocumentDefinition();
		documentDefinition.setDocumentClassId(documentService.getDocumentClassId(cfg.getUndefinedDocumentsClass()));
		documentDefinition.setFileName(newFileName);
		documentDefinition.setInputStream(getInputStream(tempFile, prePageSet));
		documentDefinition.setUserName(cfg.getUsername());
		if(cfg.getAddDocumentsToProcess()) {
			documentDefinition.setActivityId(cfg.getActivityId());
			documentDefinition.setProcessId(cfg.getProcessId());
		}
		WfDocument resultDocument = documentService.addDocument(documentDefinition);
		FileUtils.deleteQuietly(tempFile);
		// Unlike barcode documents, whose actions run in createDocument, the actions for the
		// undefined document run here.
		executeDocumentActions(resultDocument);
		return resultDocument;
	}
	
	private WfDocument createDocumentFromBarcodePages() throws IOException {
		// Forward slashes and backslashes become underscores so the value can serve as a file
		// name. For example, "AB/12\3" becomes "AB_12_3.pdf".
		String newFileName = currentBarcode.getValue().replaceAll("/", "_").replaceAll("\\\\", "_") + ".pdf";
		File tempFile = getTempFile(newFileName);
		DocumentDefinition documentDefinition = new DocumentDefinition();
		// The class is the part of the pattern name after the colon, looked up through the
		// document service to get its id.
		documentDefinition.setDocumentClassId(documentService.getDocumentClassId(currentBarcode.getPattern().getName().split(":")[1]));
		documentDefinition.setFileName(newFileName);
		documentDefinition.setInputStream(getInputStream(tempFile, currentPageSet));
		documentDefinition.setUserName(cfg.getUsername());
		if(cfg.getAddDocumentsToProcess()) {
			documentDefinition.setActivityId(cfg.getActivityId());
			documentDefinition.setProcessId(cfg.getProcessId());
		}
		WfDocument resultDocument = documentService.addDocument(documentDefinition);
		FileUtils.deleteQuietly(tempFile);
		return resultDocument;
	}
	
	/**
	 * Only builds the path inside java.io.tmpdir. The file itself is written later by
	 * getInputStream.
	 */
	private File getTempFile(String newFileName) {
		String tmpDir = System.getProperty("java.io.tmpdir");
		String tempFilePath = Paths.get(tmpDir, newFileName).toString();
		return new File(tempFilePath);
	}

	/**
	 * Writes the page set to the file and returns a stream over it. The source document stays
	 * open, since later documents take their pages from it; it is closed once all are written.
	 */
	private InputStream getInputStream(final File file, final PageSet pageSet) throws IOException {
		PdfDocumentHandler pdfWriter = new PdfDocumentHandler();
		pdfWriter.savePageSet(pageSet, file);
		return new FileInputStream(file);
	}
	
	/**
	 * Every result list gains one entry per created document, and the source id is taken from the
	 * document currently being processed.
	 */
	private void addDocumentData(Long targetDocumentId, Long targetDocumentFileId, BarcodePackage barcodePackage, Long fileId) {
		results.addSourceDocumentId(cfg.getCurrentSourceDocument().getId());
		results.addTargetDocumentFileId(targetDocumentFileId);
		results.addTargetDocumentId(targetDocumentId);
		results.addBarcode(currentBarcode.getValue(), fileId);
		results.addDocumentClass(currentBarcode.getPattern().getName().split(":")[1]);
		results.addPackageId(barcodePackage.getPackageId());
		results.addPackageBarcode(barcodePackage.getPackageBarcodes());
	}
	
	/**
	 * This calls the same seven result methods as addDocumentData, with an empty barcode and a
	 * null file id, so undefined rows line up with barcode rows.
	 */
	private void addUndefinedDocumentData(Long targetDocumentId, Long targetDocumentFileId, String documentClass) {
		results.addSourceDocumentId(cfg.getCurrentSourceDocument().getId());
		results.addTargetDocumentFileId(targetDocumentFileId);
		results.addTargetDocumentId(targetDocumentId);
		results.addBarcode("", null);
		results.addDocumentClass(documentClass);
		results.addPackageId("");
		results.addPackageBarcode("");
	}
}
