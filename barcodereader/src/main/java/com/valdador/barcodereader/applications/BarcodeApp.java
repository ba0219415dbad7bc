/*
 * Collects the PDF documents attached to the current process activity, passes them with the
 * configured options to a BarcodeDocumentsCreator, and copies its result lists into optional
 * workflow variables. definition declares the parameters, and execute reads them back by the same
 * ids. getBarcodeCfg builds the configuration, including loaded filters and the source PDFs found
 * through DocumentService, before the creator is constructed. saveDataInResultVariables runs last
 * and writes nothing when the results hold no barcodes.
 */
package com.valdador.barcodereader.applications;

import com.valdador.barcodereader.Categories;
import com.valdador.barcodereader.applications.output.BarcodeDocumentsCreator;
import com.valdador.barcodereader.barcode.BarcodeResolveException;
import com.valdador.barcodereader.services.DocumentService;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.component.Category;
import com.valdador.pwfl.component.Parameters;
import com.valdador.pwfl.component.annotation.Define;
import com.valdador.pwfl.core.type.Types;
import com.valdador.pwfl.web.ui.SilkIconPack;
import com.valdador.pwfl.workflow.application.ApplicationContext;
import com.valdador.pwfl.workflow.application.ApplicationDefinitionBuilder;
import com.valdador.pwfl.workflow.application.annotation.Application;
import com.valdador.pwfl.workflow.form.component.annotation.ComponentsFormScript;
import com.valdador.pwfl.workflow.variable.Variable;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * The two injected collaborators are the only instance state. Every execute call builds its own
 * configuration, creator and results, so no per-run data is kept on the object between runs.
 */
@Application
@ComponentsFormScript("scripts/dynamic-pwe/barcode-app-form.js")
public class BarcodeApp {
	/**
	 * Used twice per run: getSourcePdfDocuments lists the activity's documents through it, and the
	 * same instance is handed to the BarcodeDocumentsCreator.
	 */
	@Autowired
    DocumentService documentService;

    /**
     * Called once per run from getBarcodeCfg with the optional filtersConfigId value, which can be
     * null when that parameter is not set.
     */
    @Autowired
    FiltersConfigurationLoader filtersConfigurationLoader;

    /**
     * Declares seventeen parameters: ten inputs and seven optional VARIABLE outputs. The declared
     * types must match the casts in getBarcodeCfg and getResultVariables. STRING_ARRAY is read as
     * String[], INTEGER as Long, BOOLEAN as Boolean and VARIABLE as Variable, so changing a type
     * here without changing the cast gives a ClassCastException at run time. barcodePatterns,
     * documentClassesNames, username and barcodesTypes have neither optional nor a default.
     */
    @Define
    public void definition(ApplicationDefinitionBuilder builder) {
        // Parameter ids here are the keys read back in getBarcodeCfg and getResultVariables, so
        // renaming one means changing both places. The default "SKIP" for
        // undefinedDocumentsHandling must name an UndefinedDocumentHandler constant, because
        // valueOf throws IllegalArgumentException on any unknown or differently cased name.
        builder.id("barcode-app")
                .name("app.barcode-app.name")
                .description("app.barcode-app.desc")
                .category(new Category[]{Categories.BARCODE})
                .documentationLink("confluence/x/lwD2")
                .icon(SilkIconPack.DATABASE)

            .parameter()
                .id("packageBarcodeIds")
                .name("app.barcode-app.package-barcode-ids.name")
                .description("app.barcode-app.package-barcode-ids.desc")
                .type(Types.STRING_ARRAY)
                .optional()
                .create()

            .parameter()
                .id("barcodePatterns")
                .name("app.barcode-app.barcode-patterns.name")
                .description("app.barcode-app.barcode-patterns.desc")
                .type(Types.STRING_ARRAY)
                .create()

            .parameter()
                .id("documentClassesNames")
                .name("app.barcode-app.document-classes-names.name")
                .description("app.barcode-app.document-classes-names.desc")
                .type(Types.STRING_ARRAY)
                .create()
            
            .parameter()
                .id("undefinedDocumentsHandling")
                .name("app.barcode-app.undefined-documents-handling.name")
                .description("app.barcode-app.undefined-documents-handling.desc")
                .type(Types.STRING)
                .defaultValue("SKIP")
                .create()

            .parameter()
                .id("undefinedDocumentsClass")
                .name("app.barcode-app.undefined-documents-class.name")
                .description("app.barcode-app.undefined-documents-class.desc")
                .type(Types.STRING)
                .optional()
                .create()
            
            .parameter()
                .id("username")
                .name("app.barcode-app.username.name")
                .description("app.barcode-app.username.desc")
                .type(Types.STRING)
                .create()

            .parameter()
                .id("barcodesTypes")
                .name("app.barcode-app.barcodes-types.name")
                .description("app.barcode-app.barcodes-types.desc")
                .type(Types.STRING_ARRAY)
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
                .id("addDocumentsToProcess")
                .name("app.barcode-app.add-documents-to-process.name")
                .description("app.barcode-app.add-documents-to-process.desc")
                .type(Types.BOOLEAN)
                .defaultValue(false)
                .create()

            .parameter()
                .id("sourceDocumentsIdsOutput")
                .name("app.barcode-app.source-documents-ids-output.name")
                .description("app.barcode-app.source-documents-ids-output.desc")
                .type(Types.VARIABLE)
                .optional()
                .create()

            .parameter()
                .id("targetDocumentsIdsOutput")
                .name("app.barcode-app.target-documents-ids-output.name")
                .description("app.barcode-app.target-documents-ids-output.desc")
                .type(Types.VARIABLE)
                .optional()
                .create()

            .parameter()
                .id("packagesIdsOutput")
                .name("app.barcode-app.package-ids-output.name")
                .description("app.barcode-app.package-ids-output.desc")
                .type(Types.VARIABLE)
                .optional()
                .create()

            .parameter()
                .id("packagesBarcodesOutput")
                .name("app.barcode-app.package-barcodes-output.name")
                .description("app.barcode-app.package-barcodes-output.desc")
                .type(Types.VARIABLE)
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
                .id("targetDocumentsFileIdsOutput")
                .name("app.barcode-app.target-documents-file-ids-output.name")
                .description("app.barcode-app.target-documents-file-ids-output.desc")
                .type(Types.VARIABLE)
                .optional()
                .create()

            .parameter()
                .id("documentClassesOutput")
                .name("app.barcode-app.document-classes-output.name")
                .description("app.barcode-app.document-classes-output.desc")
                .optional()
                .type(Types.VARIABLE)
                .create();

    }

    /**
     * Runs in three strictly ordered steps: build the configuration with its source documents, run
     * the creator on it, then write the results into whichever output variables were given.
     * Exceptions from the first two steps propagate to the caller unchanged.
     */
    public void execute(ApplicationContext context, Parameters parameters) throws IOException, BarcodeResolveException {
		// The whole configuration is built before the creator runs, so a bad handling name fails
		// the application before anything is processed or written.
		BarcodeAppConfiguration cfg = getBarcodeCfg(parameters, context);
        
        // A new creator is made for each run. It shares only the injected DocumentService with
        // this class.
        BarcodeDocumentsCreator creator = new BarcodeDocumentsCreator(cfg, documentService);
        // The returned results are the only data read back from the creator. The configuration is
        // not inspected again after this point.
        BarcodeAppResults results = creator.execute();

        // Output variables are looked up only after the creator finishes. If it throws, no
        // variable is changed.
        BarcodeResultVariables barcodeResultVariables = getResultVariables(parameters);
        // Only the results and the variable references are passed on. Whether anything is written
        // depends solely on the results, not on the configuration.
        saveDataInResultVariables(results, barcodeResultVariables);
    }

    /**
     * Each entry maps a VARIABLE-type parameter. Null entries are skipped later when saving.
     */
    private BarcodeResultVariables getResultVariables(Parameters parameters) {
        // Collects the seven output variable references by the same ids declared in definition. A
        // misspelled id here would leave that output permanently unset rather than failing.
        return BarcodeResultVariables.builder()
                .sourceDocumentsIdsOutput((Variable) parameters.get("sourceDocumentsIdsOutput"))
                .targetDocumentsIdsOutput((Variable) parameters.get("targetDocumentsIdsOutput"))
                .packagesBarcodesOutput((Variable) parameters.get("packagesBarcodesOutput"))
                .barcodesOutput((Variable) parameters.get("barcodesOutput"))
                .documentClassesOutput((Variable) parameters.get("documentClassesOutput"))
                .packagesIdsOutput((Variable) parameters.get("packagesIdsOutput"))
                .targetDocumentsFileIdsOutput((Variable) parameters.get("targetDocumentsFileIdsOutput"))
                .build();
    }

    /**
     * Copies the input parameters into an immutable-looking builder result that is then mutated
     * once to add the source documents. The configuration returned is complete, so callers do not
     * need to set anything else on it.
     */
    private BarcodeAppConfiguration getBarcodeCfg(Parameters parameters, ApplicationContext context) throws IOException {
        // The INTEGER sensitivity parameter arrives as a Long, so it is cast and narrowed to int.
        // The filters id is optional and is passed to the loader as given. Process and activity
        // ids come from the running context, not from parameters.
        BarcodeAppConfiguration cfg = BarcodeAppConfiguration.builder()
                .packageBarcodeIds((String[]) parameters.get("packageBarcodeIds"))
                .barcodePatterns((String[]) parameters.get("barcodePatterns"))
				.documentClassesNames((String[]) parameters.get("documentClassesNames"))
                .username((String) parameters.get("username"))
                .barcodesTypes((String[]) parameters.get("barcodesTypes"))
                .codesDetectionSensitivity(((Long) parameters.get("codesDetectionSensitivity")).intValue())
                .filters(this.filtersConfigurationLoader.loadFilters((String) parameters.get("filtersConfigId")))
                .addDocumentsToProcess((Boolean) parameters.get("addDocumentsToProcess"))
                .processId(context.getProcessId())
                .undefinedDocumentsHandling(BarcodeAppConfiguration.UndefinedDocumentHandler.valueOf((String) parameters.get("undefinedDocumentsHandling")))
                .undefinedDocumentsClass((String) parameters.get("undefinedDocumentsClass"))
                .activityId(context.getActivityId())
                .build();

        // Source documents are set after build because the lookup needs the process and activity
        // ids stored in the built configuration.
        List<WfDocument> documents = getSourcePdfDocuments(cfg);
        // The filtered list may be empty when the activity holds no PDF files. It is stored as is,
        // without raising an error here.
        cfg.setSourceDocuments(documents);
        
        // The returned object carries the process and activity ids from the context alongside the
        // parameters. Later steps can reach the running activity through it without the context.
        return cfg;
    }

    /**
     * Returns a new list that keeps the service's order and drops every non-PDF entry. If the
     * activity has documents but none end in ".pdf", the result is empty.
     */
    private List<WfDocument> getSourcePdfDocuments(BarcodeAppConfiguration cfg) {
        // The lookup is keyed only by the process and activity ids stored in the configuration.
        // Documents from other activities of the same process are not included.
        List<WfDocument> sourceDocuments = this.documentService.getDocumentsFromActivity(cfg.getProcessId(), cfg.getActivityId());
        // Only files whose full path ends in ".pdf", ignoring case, are kept. Example: "SCAN.PDF"
        // passes, "scan.pdf.tmp" does not.
        return sourceDocuments.stream()
            .filter(doc -> doc.getFile().getFullPath().toLowerCase().endsWith(".pdf"))
            .collect(Collectors.toList());
    }

    /**
     * Example: barcodes ["A1", "B2"] and sourceDocumentsIds [10, 11] with only
     * sourceDocumentsIdsOutput and barcodesOutput given store Long[]{10, 11} and String[]{"A1",
     * "B2"}. The other five variables are left untouched. Each write is independent, so one null
     * variable never stops the others.
     */
    private void saveDataInResultVariables(BarcodeAppResults results, BarcodeResultVariables resultsVariables) {
        // When no barcode was found, none of the output variables are set, even those not about
        // barcodes. They keep whatever value they held before.
        if (results.getBarcodes().isEmpty()) {
            return;
        }

        // Every output variable is optional; a null one is skipped and the matching result is not
        // stored.
        if (resultsVariables.getSourceDocumentsIdsOutput() != null) {
            // Collections are copied into typed arrays sized to the result, with Long for ids and
            // String for barcodes and class names.
            resultsVariables.getSourceDocumentsIdsOutput().setValue(results.getSourceDocumentsIds().toArray(new Long[results.getSourceDocumentsIds().size()]));
        }
        // Target document ids are stored as Long[], matching the type used for source document
        // ids.
        if (resultsVariables.getTargetDocumentsIdsOutput() != null) {
            resultsVariables.getTargetDocumentsIdsOutput().setValue(results.getTargetDocumentsIds().toArray(new Long[results.getTargetDocumentsIds().size()]));
        }
        // Package barcodes are written as String[] in the order the results collection returns
        // them.
        if (resultsVariables.getPackagesBarcodesOutput() != null) {
            resultsVariables.getPackagesBarcodesOutput().setValue(results.getPackagesBarcodes().toArray(new String[results.getPackagesBarcodes().size()]));
        }
        // Package ids are stored as String[], unlike the Long[] used for document and file ids.
        // Anything reading this variable must expect strings.
        if (resultsVariables.getPackagesIdsOutput() != null) {
            resultsVariables.getPackagesIdsOutput().setValue(results.getPackagesIds().toArray(new String[results.getPackagesIds().size()]));
        }
        // This is the same collection whose emptiness was tested at the top. Whenever this line
        // runs, the stored array has at least one element.
        if (resultsVariables.getBarcodesOutput() != null) {
            resultsVariables.getBarcodesOutput().setValue(results.getBarcodes().toArray(new String[results.getBarcodes().size()]));
        }
        // Document class names are copied as String[] with no check against the configured
        // documentClassesNames.
        if (resultsVariables.getDocumentClassesOutput() != null) {
            resultsVariables.getDocumentClassesOutput().setValue(results.getDocumentClasses().toArray(new String[results.getDocumentClasses().size()]));
        }
        // File ids of the target documents are stored as Long[]. This is the last write, but
        // nothing depends on the order of these independent blocks.
        if (resultsVariables.getTargetDocumentsFileIdsOutput() != null) {
            resultsVariables.getTargetDocumentsFileIdsOutput().setValue(results.getTargetDocumentsFileIds().toArray(new Long[results.getTargetDocumentsFileIds().size()]));
        }

    }
}
