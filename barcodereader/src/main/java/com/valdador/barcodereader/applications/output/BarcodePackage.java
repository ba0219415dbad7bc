package com.valdador.barcodereader.applications.output;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * A package groups the document classes that share one package barcode id. It collects the
 * barcode of the latest document created for each of its classes; its barcodes are those
 * values joined with ';' in the order of its classes.
 */
public class BarcodePackage {

	private final String packageId;
	private final Map<String, String> barcodesByClass = new LinkedHashMap<String, String>();

	public BarcodePackage(String packageId, List<String> documentClassNames) {
		this.packageId = packageId;
		for (String className : documentClassNames) {
			barcodesByClass.put(className, null);
		}
	}

	public void addBarcodeFromDocumentClass(String barcode, String className) {
		barcodesByClass.put(className, barcode);
	}

	public String getPackageId() {
		return packageId;
	}

	public String getPackageBarcodes() {
		return barcodesByClass.values().stream().filter(Objects::nonNull).collect(Collectors.joining(";"));
	}
}
