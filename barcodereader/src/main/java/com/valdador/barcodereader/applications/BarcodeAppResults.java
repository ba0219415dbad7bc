/*
 * Collects the outputs of a barcode run as growing lists, where each add method appends one value
 * to its list. Lombok's @Data supplies getters, setters, equals and hashCode over those lists.
 */
package com.valdador.barcodereader.applications;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class BarcodeAppResults {

	List<Long> sourceDocumentsIds = new ArrayList<Long>();
	List<Long> targetDocumentsIds = new ArrayList<Long>();
	List<String> packagesBarcodes = new ArrayList<String>();
	List<String> packagesIds = new ArrayList<String>();
	List<String> barcodes = new ArrayList<String>();
	List<Long> resultFileIds = new ArrayList<Long>();
	List<String> documentClasses = new ArrayList<String>();
	List<Long> targetDocumentsFileIds = new ArrayList<Long>();

	public void addSourceDocumentId(Long id) {
		sourceDocumentsIds.add(id);
	}

	public void addTargetDocumentId(Long id) {
		targetDocumentsIds.add(id);
	}

	public void addPackageBarcode(String packageBarcode) {
		packagesBarcodes.add(packageBarcode);
	}

	public void addPackageId(String packageId) {
		packagesIds.add(packageId);
	}

	/**
	 * Appends to two lists together so that barcodes and resultFileIds stay index-aligned: the
	 * barcode at position i came with the file id at position i.
	 */
	public void addBarcode(String barcode, Long fileId) {
		barcodes.add(barcode);
		resultFileIds.add(fileId);
	}

	public void addDocumentClass(String documentClass) {
		documentClasses.add(documentClass);
	}

	public void addTargetDocumentFileId(Long id) {
		targetDocumentsFileIds.add(id);
	}
}
