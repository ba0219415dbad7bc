/*
 * Reads barcodes from chosen PDF documents of the current workflow activity and writes what it
 * finds into process variables. The definition declares the input and output parameters. When
 * execute runs, it builds a BarcodeAppConfiguration from those parameters and the context, loads
 * the filter configuration, and keeps only the activity's documents whose file ids were requested.
 * It then hands the configuration and DocumentService to BarcodeDocumentsResolver. Finally it
 * copies the found barcode values and result file ids into the output variables, if they are set.
 */
package com.valdador.barcodereader.applications;

import com.valdador.barcodereader.Categories;
import com.valdador.barcodereader.applications.output.BarcodeDocumentsResolver;
import com.valdador.barcodereader.barcode.BarcodeResolveException;
import com.valdador.barcodereader.services.DocumentService;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.component.Parameters;
import com.valdador.pwfl.component.annotation.Define;
import com.valdador.pwfl.core.type.Types;
import com.valdador.pwfl.web.ui.SilkIconPack;
import com.valdador.pwfl.workflow.application.ApplicationContext;
import com.valdador.pwfl.workflow.application.ApplicationDefinitionBuilder;
import com.valdador.pwfl.workflow.application.annotation.Application;
import com.valdador.pwfl.workflow.form.component.annotation.ComponentsFormScript;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;

@Application
@ComponentsFormScript("scripts/dynamic-pwe/read-barcodes-app-form.js")
public class ReadBarcodesApp {

	/**
	 * Used twice: once to list the activity's documents for filtering, and again when passed to
	 * the resolver.
	 */
	@Autowired
	DocumentService documentService;

	/**
	 * Turns the optional filtersConfigId parameter into the filters stored on the configuration.
	 */
	@Autowired
	FiltersConfigurationLoader filtersConfigurationLoader;

	@Define
	public void definition(ApplicationDefinitionBuilder builder) {
		// Each parameter id declared here is the key that getBarcodeCfg and getResultVariables
		// read back, so renaming one means changing both places. multipleBarcodes defaults to
		// false and codesDetectionSensitivity to 90. Only filtersConfigId and the two output
		// variables are optional.
		builder.id("read-barcodes-app")
				.name("app.read-barcodes-app.name")
				.description("app.read-barcodes-app.desc")
				.category(Categories.BARCODE)
				.documentationLink("confluence/x/lwD2")
				.icon(SilkIconPack.DATABASE)
				.parameter()
					.id("fileIds")
					.name("app.barcode-app.file-id.name")
					.description("app.barcode-app.file-id.desc")
					.type(Types.INTEGER_ARRAY)
				.create()
				.parameter()
					.id("barcodePatterns")
					.name("app.barcode-app.barcode-patterns.name")
					.description("app.barcode-app.barcode-patterns.desc")
					.type(Types.STRING_ARRAY)
				.create()
				.parameter()
					.id("barcodesTypes")
					.name("app.barcode-app.barcodes-types.name")
					.description("app.barcode-app.barcodes-types.desc")
					.type(Types.STRING_ARRAY)
				.create()
				.parameter()
					.id("multipleBarcodes")
					.name("app.barcode-app.multiple-barcodes.name")
					.description("app.barcode-app.multiple-barcodes.desc")
					.type(Types.BOOLEAN)
					.defaultValue(false)
				.create()
				.parameter()
					.id("codesDetectionSensitivity")
					.name("app.barcode-app.codes-detection-sensitivity.name")
					.description("app.barcode-app.codes-detection-sensitivity.desc")
					.type(Types.INTEGER)
					.defaultValue(90)
				.create()
				.parameter()
				  .id("filtersConfigId")
					.name("app.barcode-app.filters-config-id.name")
					.description("app.barcode-app.filters-config-id.desc")
					.type(Types.STRING)
					.optional()
				.create()
				.parameter()
					.id("barcodesOutput")
					.name("app.barcode-app.barcodes-output.name")
					.description("app.barcode-app.barcodes-output.desc")
					.type(Types.VARIABLE)
					.optional()
				.create()
				.parameter()
					.id("fileIdsOutput")
					.name("app.barcode-app.file-id-output.name")
					.description("app.barcode-app.file-id-output.desc")
					.type(Types.VARIABLE)
					.optional()
				.create();
	}

	/**
	 * The order matters. The configuration, including the selected source documents, must be
	 * complete before the resolver is built. The output variables are only written after resolving
	 * has finished.
	 */
	public void execute(ApplicationContext context, Parameters parameters) throws IOException, BarcodeResolveException {
		var cfg = getBarcodeCfg(parameters, context);

		var resolver = new BarcodeDocumentsResolver(cfg, documentService);

		var results = resolver.execute();

		var barcodeResultVariables = getResultVariables(parameters);

		saveDataInResultVariables(results, barcodeResultVariables);
	}

	/**
	 * Either output variable may be left unset, so saveDataInResultVariables checks each one for
	 * null before writing to it.
	 */
	private BarcodeResultVariables getResultVariables(Parameters parameters) {
		return BarcodeResultVariables.builder()
				.barcodesOutput(parameters.get("barcodesOutput"))
				.fileIdsOutput(parameters.get("fileIdsOutput"))
				.build();
	}

	private BarcodeAppConfiguration getBarcodeCfg(Parameters parameters, ApplicationContext context) throws IOException {
		var cfg = BarcodeAppConfiguration.builder()
				.fileIds(parameters.get("fileIds"))
				.barcodePatterns(parameters.get("barcodePatterns"))
				.barcodesTypes(parameters.get("barcodesTypes"))
				.multipleBarcodesPerPage(parameters.get("multipleBarcodes"))
				.codesDetectionSensitivity(((Long) parameters.get("codesDetectionSensitivity")).intValue())
				.filters(filtersConfigurationLoader.loadFilters(parameters.get("filtersConfigId")))
				.processId(context.getProcessId())
				.activityId(context.getActivityId())
				.build();


		// Source documents are attached after build() because selecting them needs the process and
		// activity ids that were just put on the configuration.
		List<WfDocument> documents = getPdfDocument(cfg);

		cfg.setSourceDocuments(documents);
		return cfg;
	}

	private List<WfDocument> getPdfDocument(BarcodeAppConfiguration cfg) {
		List<WfDocument> sourceDocuments = documentService.getDocumentsFromActivity(cfg.getProcessId(), cfg.getActivityId());
		// Null entries are dropped and the ids go into a set. Duplicate ids collapse, and
		// requested ids with no matching document in the activity are ignored. The result keeps
		// the activity's document order, not the order of fileIds.
		Set<Long> fileIdSet = Arrays.stream(cfg.getFileIds()).filter(Objects::nonNull).collect(Collectors.toSet());
		return sourceDocuments.stream()
				.filter(doc -> fileIdSet.contains(doc.getFile().getId()))
				.collect(Collectors.toList());
	}

	private void saveDataInResultVariables(BarcodeAppResults results, BarcodeResultVariables resultsVariables) {
		// When no barcode was found, neither output variable is touched, so any earlier values
		// stay in place.
		if (results.getBarcodes().isEmpty()) return;

		if (resultsVariables.getBarcodesOutput() != null) {
			// The array is sized to the number of barcodes and holds them in the order the results
			// list has them.
			resultsVariables.getBarcodesOutput().setValue(results.getBarcodes().toArray(new String[results.getBarcodes().size()]));
		}

		if (resultsVariables.getFileIdsOutput() != null) {
			resultsVariables.getFileIdsOutput().setValue(results.getResultFileIds().toArray(new Long[results.getBarcodes().size()]));
		}
	}

}
