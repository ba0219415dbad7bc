/*
 * Runs the BarcodeApp and ReadBarcodesApp applications inside a PluginHost against in-memory host
 * data. Tests register sources through source(), which writes a PDF and attaches it to process P1,
 * activity A1. They then run an application with a parameter map from barcodeApp or readBarcodes
 * and read results from the process context. Host data is reset before every test, but the host
 * and temp directory live for the whole class, so files from one test stay on disk for later ones.
 */
package com.valdador.barcodereader.applications;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.valdador.barcodereader.TestPdfs;
import com.valdador.barcodereader.core.Hook;
import com.valdador.plugin.framework.PluginHost;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.archive.WfFile;
import com.valdador.pwfl.host.HostData;
import com.valdador.pwfl.workflow.process.Process;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BarcodeApplicationsTest {

    static PluginHost host;

    @TempDir
    static Path dir;

    Map<String, Object> context;

    @BeforeAll
    static void startPlugin() throws Exception {
        // Set before the host is built so it uses the temporary folders. Filter configurations are
        // later written under pcm/barcodereader inside pcm.dir.
        System.setProperty("pcm.dir", dir.resolve("pcm").toString());
        System.setProperty("archive.dir", dir.resolve("archive").toString());
        host = new PluginHost("barcodereader", new Hook(), "com.valdador.barcodereader");
    }

    @BeforeEach
    void hostData() {
        // Gives each test the same three document classes with ids 1, 2 and 3, which the class
        // assertions below expect.
        HostData.clear();
        HostData.documentClasses.add(new DocumentClass(1L, "Faktury"));
        HostData.documentClasses.add(new DocumentClass(2L, "Umowy"));
        HostData.documentClasses.add(new DocumentClass(3L, "Nieokreslone"));
        Process process = new Process("P1", "proc", new Date());
        HostData.processes.add(process);
        // Keeps the context the applications write into, so tests read their outputs from it.
        context = process.getContext();
    }

    static WfDocument source(long id, String name, List<List<String>> pages, int bar, int space) throws Exception {
        File file = TestPdfs.write(dir.resolve("src/" + name).toFile(), pages, 0, bar, space);
        // The file id is always the document id plus 100, so document 11 gets file 111, the file
        // readBarcodes selects by default.
        WfDocument document = new WfDocument(id, new WfFile(id + 100, file.getPath()), 1L);
        document.getAttachments().add(new String[] { "P1", "A1" });
        HostData.documents.add(document);
        return document;
    }

    static Map<String, Object> barcodeApp(String handling) {
        Map<String, Object> values = new HashMap<>();
        // Package ids, patterns and class names are parallel arrays: INV maps to Faktury and UM to
        // Umowy, both in package K1.
        values.put("packageBarcodeIds", new String[] { "K1", "K1" });
        values.put("barcodePatterns", new String[] { "INV-\\d+", "UM-\\d+" });
        values.put("documentClassesNames", new String[] { "Faktury", "Umowy" });
        values.put("barcodesTypes", new String[] { "CODE_128" });
        values.put("undefinedDocumentsHandling", handling);
        values.put("undefinedDocumentsClass", "Nieokreslone");
        values.put("username", "jan");
        values.put("addDocumentsToProcess", true);
        // Each output parameter is given its own name, so its result lands in the context under
        // that same key.
        for (String output : new String[] { "sourceDocumentsIdsOutput", "targetDocumentsIdsOutput", "packagesIdsOutput",
                "packagesBarcodesOutput", "barcodesOutput", "targetDocumentsFileIdsOutput", "documentClassesOutput" }) {
            values.put(output, output);
        }
        return values;
    }

    @Test
    void barcodeAppSplitsIntoDocumentsAndMovesLeadingPages() throws Exception {
        // Pages: blank, INV-1, blank, UM-2, INV-3, blank.
        source(10, "scan.pdf", List.of(List.of(), List.of("INV-1"), List.of(), List.of("UM-2"), List.of("INV-3"), List.of()), 0, 255);

        // With MOVE, the leading blank page becomes a separate one-page Nieokreslone document
        // listed last, with an empty barcode and no package.
        host.runApplication(host.create(BarcodeApp.class), "P1", "A1", barcodeApp("MOVE"));

        assertArrayEquals(new String[] { "INV-1", "UM-2", "INV-3", "" }, (String[]) context.get("barcodesOutput"));
        assertArrayEquals(new String[] { "Faktury", "Umowy", "Faktury", "Nieokreslone" }, (String[]) context.get("documentClassesOutput"));
        assertArrayEquals(new String[] { "K1", "K1", "K1", "" }, (String[]) context.get("packagesIdsOutput"));
        // Expected package barcodes accumulate: UM-2 joins INV-1 in the second entry, and the
        // third pairs INV-3 with UM-2.
        assertArrayEquals(new String[] { "INV-1", "INV-1;UM-2", "INV-3;UM-2", "" }, (String[]) context.get("packagesBarcodesOutput"));
        assertArrayEquals(new Long[] { 10L, 10L, 10L, 10L }, (Long[]) context.get("sourceDocumentsIdsOutput"));
        Long[] targets = (Long[]) context.get("targetDocumentsIdsOutput");
        Long[] files = (Long[]) context.get("targetDocumentsFileIdsOutput");
        int[] pages = { 2, 1, 2, 1 };
        long[] classes = { 1, 2, 1, 3 };
        for (int i = 0; i < 4; i++) {
            // Index 0 is the source, so created documents start at index 1. Actions come in pairs
            // per created document, archive first and then process, in output order.
            WfDocument created = HostData.documents.get(i + 1);
            assertEquals(targets[i], created.getId());
            assertEquals(files[i], created.getFile().getId());
            assertEquals(classes[i], created.getDocumentClassId());
            assertEquals(pages[i], TestPdfs.pageCount(new File(created.getFile().getFullPath())));
            assertEquals(List.of("NEW_DOCUMENT_IN_ARCHIVE " + targets[i], "NEW_DOCUMENT_IN_PROCESS " + targets[i] + " P1 A1"),
                    HostData.documentActions.subList(2 * i, 2 * i + 2));
        }
    }

    @Test
    void undefinedLeadingPagesAreRecordedOrSkipped() throws Exception {
        source(10, "lead.pdf", List.of(List.of(), List.of("INV-1")), 0, 255);

        host.runApplication(host.create(BarcodeApp.class), "P1", "A1", barcodeApp("UNCLASSIFIED"));
        // With UNCLASSIFIED, the leading page is still listed after INV-1 with an empty barcode,
        // but its target id is 0, so no document is stored for it.
        assertArrayEquals(new String[] { "INV-1", "" }, (String[]) context.get("barcodesOutput"));
        assertArrayEquals(new Long[] { HostData.documents.get(1).getId(), 0L }, (Long[]) context.get("targetDocumentsIdsOutput"));

        // Removes the documents the first run created and keeps only the source at index 0.
        HostData.documents.subList(1, HostData.documents.size()).clear();
        host.runApplication(host.create(BarcodeApp.class), "P1", "A1", barcodeApp("SKIP"));
        assertArrayEquals(new String[] { "INV-1" }, (String[]) context.get("barcodesOutput"));
        // SKIP drops the leading page: there is one output and only one new document.
        assertEquals(2, HostData.documents.size());
    }

    @Test
    void unknownUndefinedHandlingFailsBeforeWriting() throws Exception {
        source(10, "x.pdf", List.of(List.of("INV-1")), 0, 255);

        // An unknown handling value must throw before any document is created or any output is
        // set.
        assertThrows(IllegalArgumentException.class,
                () -> host.runApplication(host.create(BarcodeApp.class), "P1", "A1", barcodeApp("DROP")));
        assertEquals(1, HostData.documents.size());
        assertNull(context.get("barcodesOutput"));
    }

    static Map<String, Object> readBarcodes(Object... more) {
        Map<String, Object> values = new HashMap<>();
        // Only file 111 is selected, so INV-9 from document 10 must not appear.
        values.put("fileIds", new Long[] { 111L });
        values.put("barcodePatterns", new String[] { "INV-\\d+", "DOC-\\d+" });
        values.put("barcodesTypes", new String[] { "CODE_128", "QR_CODE" });
        values.put("barcodesOutput", "codes");
        values.put("fileIdsOutput", "files");
        // Extra arguments are read as key, value pairs, which add or override parameters.
        for (int i = 0; i < more.length; i += 2) {
            values.put((String) more[i], more[i + 1]);
        }
        return values;
    }

    @Test
    void readBarcodesAppReadsChosenFilesOnly() throws Exception {
        source(10, "one.pdf", List.of(List.of("INV-9")), 0, 255);
        // OTHER-1 matches no pattern, so only INV-1 and INV-2 from file 111 are expected.
        source(11, "two.pdf", List.of(List.of("INV-1"), List.of("OTHER-1"), List.of("INV-2")), 0, 255);

        host.runApplication(host.create(ReadBarcodesApp.class), "P1", "A1", readBarcodes());

        assertArrayEquals(new String[] { "INV-1", "INV-2" }, (String[]) context.get("codes"));
        assertArrayEquals(new Long[] { 111L, 111L }, (Long[]) context.get("files"));
    }

    @Test
    void multipleBarcodesOnOnePage() throws Exception {
        source(11, "multi.pdf", List.of(List.of("INV-1", "INV-2")), 0, 255);

        host.runApplication(host.create(ReadBarcodesApp.class), "P1", "A1", readBarcodes());
        // Without multipleBarcodes only one code per page is reported. With it, both come back in
        // any order, which is why the list is sorted before comparing.
        assertEquals(1, ((String[]) context.get("codes")).length);

        host.runApplication(host.create(ReadBarcodesApp.class), "P1", "A1", readBarcodes("multipleBarcodes", true));
        assertEquals(List.of("INV-1", "INV-2"), List.of((String[]) context.get("codes")).stream().sorted().toList());
    }

    @Test
    void filtersConfigurationAndSensitivityChangeWhatIsRead() throws Exception {
        TestPdfs.write(dir.resolve("src/noisy.pdf").toFile(), List.of(List.of("INV-1")), 0.05);
        // Built directly rather than through source(), because source() writes pages without
        // noise; this one gets file id 112.
        WfDocument noisy = new WfDocument(12L, new WfFile(112L, dir.resolve("src/noisy.pdf").toString()), 1L);
        noisy.getAttachments().add(new String[] { "P1", "A1" });
        HostData.documents.add(noisy);
        Files.createDirectories(dir.resolve("pcm/barcodereader"));
        // Filter configurations are stored under pcm.dir/barcodereader and chosen by file name
        // through filtersConfigId.
        Files.writeString(dir.resolve("pcm/barcodereader/raw"), "<configuration><filters><step/></filters></configuration>");
        Files.writeString(dir.resolve("pcm/barcodereader/median"),
                "<configuration><filters><step/><step><filter type='MEDIAN'/></step></filters></configuration>");

        host.runApplication(host.create(ReadBarcodesApp.class), "P1", "A1", readBarcodes("fileIds", new Long[] { 112L }, "filtersConfigId", "raw"));
        // The raw step reads nothing from the noisy page, so codes is never set.
        assertNull(context.get("codes"));
        host.runApplication(host.create(ReadBarcodesApp.class), "P1", "A1", readBarcodes("fileIds", new Long[] { 112L }, "filtersConfigId", "median"));
        assertArrayEquals(new String[] { "INV-1" }, (String[]) context.get("codes"));

        // Grey 120 bars on grey 200 spaces beside a black band, which the default detection does
        // not read.
        source(13, "grey.pdf", List.of(List.of("INV-4")), 120, 200);
        // Cleared so the null check below cannot pass or fail because of the previous run's
        // output.
        context.clear();
        host.runApplication(host.create(ReadBarcodesApp.class), "P1", "A1", readBarcodes("fileIds", new Long[] { 113L }));
        assertNull(context.get("codes"));
        host.runApplication(host.create(ReadBarcodesApp.class), "P1", "A1",
                readBarcodes("fileIds", new Long[] { 113L }, "codesDetectionSensitivity", 150));
        assertArrayEquals(new String[] { "INV-4" }, (String[]) context.get("codes"));
    }
}
