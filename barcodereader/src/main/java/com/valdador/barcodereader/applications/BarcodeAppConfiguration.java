package com.valdador.barcodereader.applications;

import com.valdador.barcodereader.barcode.image.Filters;
import com.valdador.pwfl.archive.WfDocument;

import java.util.List;

import lombok.Builder;
import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode and toString, plus a builder; the builder's
 * all-arguments constructor takes the place of a no-argument one. The builder keeps the default
 * sensitivity of 90 when none is set.
 */
@Data
@Builder
public class BarcodeAppConfiguration {

    private String[] packageBarcodeIds;
    private Long[]   fileIds;
    private String[] barcodePatterns;
    private String[] documentClassesNames;
    private String[] barcodesTypes;
    private UndefinedDocumentHandler undefinedDocumentsHandling;
    private String undefinedDocumentsClass;
    private String username;
    private String processId;
    private String activityId;
    private Boolean addDocumentsToProcess;
    private List<WfDocument> sourceDocuments;
    private WfDocument currentSourceDocument;
    private Boolean multipleBarcodesPerPage;

    @Builder.Default
    private Integer codesDetectionSensitivity = 90;
    private Filters filters;

    public static enum UndefinedDocumentHandler {

        SKIP,
        UNCLASSIFIED,
        MOVE;
    }
}
