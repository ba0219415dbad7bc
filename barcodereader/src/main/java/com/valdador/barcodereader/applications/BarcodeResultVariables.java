/*
 * Holds eight workflow Variable fields named after the output lists and built through the Lombok
 * builder; any field the builder does not set stays null.
 */
package com.valdador.barcodereader.applications;

import com.valdador.pwfl.workflow.variable.Variable;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class BarcodeResultVariables {
	
	private Variable sourceDocumentsIdsOutput;
	private Variable targetDocumentsIdsOutput;
	private Variable packagesBarcodesOutput;
	private Variable packagesIdsOutput;
	private Variable barcodesOutput;
	private Variable fileIdsOutput;
	private Variable documentClassesOutput;
	private Variable targetDocumentsFileIdsOutput;
}
