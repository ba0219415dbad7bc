/*
 * Runs BarcodeReaderScheduledTask through a PluginHost on scanned PDFs and checks the files it
 * writes and moves. CONFIG defines one unit that reads in/ recursively, cuts invoice sections
 * starting at INV codes and sheet sections starting at DOC QR codes, and moves each source to done
 * or error. The first test runs by configPath and then by configId, expecting suffixed names
 * instead of overwrites on the second run. The second test runs eight workers on colliding inputs,
 * repeated five times.
 */
package com.valdador.barcodereader.scheduledtask;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdador.barcodereader.TestPdfs;
import com.valdador.barcodereader.core.Hook;
import com.valdador.plugin.framework.PluginHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BarcodeReaderScheduledTaskTest {

    /**
     * Each section ends at the next inv or doc code or at the last page. Invoices go to a flat
     * folder, while sheets keep the source's subfolder, as the sub/ path asserted below shows.
     */
    static final String CONFIG = "<configuration workingThreads='2'><unit name='scans'>"
            + "<source directory='DIR/in' recursive='true'/>"
            + "<barcodePattern name='inv' regex='INV-\\d+' types='CODE_128'/>"
            + "<barcodePattern name='doc' regex='DOC-\\d+' types='QR_CODE'/>"
            + "<documentClass name='invoice'><boundary><start><barcode pattern='inv'/></start>"
            + "<end><barcode pattern='inv'/><barcode pattern='doc'/><lastPage/></end></boundary>"
            + "<barcodeIndex name='number' pattern='inv'/>"
            + "<destination directory='DIR/out/invoices' flat='true'><filename template='${number}.pdf'/></destination></documentClass>"
            + "<documentClass name='sheet'><boundary><start><barcode pattern='doc'/></start>"
            + "<end><barcode pattern='inv'/><barcode pattern='doc'/><lastPage/></end></boundary>"
            + "<barcodeIndex name='code' pattern='doc'/>"
            + "<destination directory='DIR/out/sheets'><filename template='${basename}_${code}.pdf'/></destination></documentClass>"
            + "<successActions><move><destination directory='DIR/done' flat='true'/></move></successActions>"
            + "<errorActions><move><destination directory='DIR/error' flat='true'/></move></errorActions>"
            + "</unit></configuration>";

    static PluginHost host;

    @TempDir
    static Path dir;

    @BeforeAll
    static void startPlugin() throws Exception {
        System.setProperty("pcm.dir", dir.resolve("pcm").toString());
        host = new PluginHost("barcodereader", new Hook(), "com.valdador.barcodereader");
    }

    static void scan(String name) throws Exception {
        // Pages: INV-1, blank, DOC-7 QR, blank, INV-2. This gives INV-1 two pages, the DOC-7 sheet
        // two pages and INV-2 one page.
        TestPdfs.write(dir.resolve("in/sub/" + name).toFile(), List.of(List.of("INV-1"), List.of(), List.of("QR:DOC-7"),
                List.of(), List.of("INV-2")), 0);
    }

    /**
     * Counts temp-dir files named bad.pdf, then digits, then .tmp, so the test can check that
     * failing on bad.pdf leaves no new scratch files.
     */
    static long scratchFilesOfBadPdf() throws Exception {
        try (var files = Files.list(Path.of(System.getProperty("java.io.tmpdir")))) {
            return files.filter(f -> f.getFileName().toString().matches("bad\\.pdf\\d+\\.tmp")).count();
        }
    }

    @Test
    void readsByPathAndByIdWithoutOverwriting() throws Exception {
        scan("a.pdf");
        // Not a PDF, so it must go to error and not to done.
        Files.writeString(dir.resolve("in/bad.pdf"), "not a pdf");
        Path config = Files.writeString(dir.resolve("config.xml"), CONFIG.replace("DIR", dir.toString()));
        long scratchFiles = scratchFilesOfBadPdf();

        host.runScheduledTask(host.create(BarcodeReaderScheduledTask.class), Map.of("configPath", config.toString()));

        assertEquals(2, TestPdfs.pageCount(dir.resolve("out/invoices/INV-1.pdf").toFile()));
        assertEquals(1, TestPdfs.pageCount(dir.resolve("out/invoices/INV-2.pdf").toFile()));
        assertEquals(2, TestPdfs.pageCount(dir.resolve("out/sheets/sub/a_DOC-7.pdf").toFile()));
        assertTrue(Files.exists(dir.resolve("done/a.pdf")));
        assertFalse(Files.exists(dir.resolve("in/sub/a.pdf")));
        assertTrue(Files.exists(dir.resolve("error/bad.pdf")));
        assertFalse(Files.exists(dir.resolve("done/bad.pdf")));
        assertEquals(scratchFiles, scratchFilesOfBadPdf());

        scan("a.pdf");
        Files.createDirectories(dir.resolve("pcm/barcodereader"));
        Files.copy(config, dir.resolve("pcm/barcodereader/scans"));
        // Second run by configId: the same configuration is copied to pcm/barcodereader/scans and
        // looked up by that name.
        host.runScheduledTask(host.create(BarcodeReaderScheduledTask.class), Map.of("configId", "scans"));

        // INV-1.pdf already exists, so the new file gets the _0 suffix, the first one keeps its
        // two pages, and the source likewise moves to done/a_0.pdf.
        assertEquals(2, TestPdfs.pageCount(dir.resolve("out/invoices/INV-1_0.pdf").toFile()));
        assertEquals(2, TestPdfs.pageCount(dir.resolve("out/invoices/INV-1.pdf").toFile()));
        assertTrue(Files.exists(dir.resolve("done/a_0.pdf")));
    }

    @Test
    void parallelWorkersNeverWriteTheSameName() throws Exception {
        String config = "<configuration workingThreads='8'><unit name='orders'>"
                + "<source directory='DIR/in' recursive='true'/><barcodePattern name='ord' regex='ORD-\\d+' types='CODE_128'/>"
                + "<documentClass name='order'><boundary><start><barcode pattern='ord'/></start><end><lastPage/></end></boundary>"
                + "<barcodeIndex name='number' pattern='ord'/>"
                + "<destination directory='DIR/out' flat='true'><filename template='${number}.pdf'/></destination></documentClass>"
                + "<successActions><move><destination directory='DIR/done' flat='true'/></move></successActions></unit></configuration>";
        // Uses its own par folder so files from the other test do not affect the counts.
        Path path = Files.writeString(Files.createDirectories(dir.resolve("par")).resolve("config.xml"), config.replace("DIR", dir.resolve("par").toString()));
        // the threads meet on a name only now and then, so several runs
        for (int run = 1; run <= 5; run++) {
            for (int i = 0; i < 8; i++) {
                // Eight sources in separate subfolders share the file name and the code ORD-5555,
                // so all outputs and all moved sources collide on one name in the flat folders.
                TestPdfs.write(dir.resolve("par/in/s" + i + "/order.pdf").toFile(), List.of(List.of("ORD-5555")), 0);
            }
            host.runScheduledTask(host.create(BarcodeReaderScheduledTask.class), Map.of("configPath", path.toString()));

            try (var out = Files.list(dir.resolve("par/out")); var done = Files.list(dir.resolve("par/done"))) {
                // Each run must add eight non-empty files to both out and done; a file lost or
                // emptied by two workers sharing a name breaks the count.
                assertEquals(8 * run, out.filter(f -> f.toFile().length() > 0).count());
                assertEquals(8 * run, done.filter(f -> f.toFile().length() > 0).count());
            }
        }
    }
}
