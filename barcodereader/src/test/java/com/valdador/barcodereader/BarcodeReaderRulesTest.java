/*
 * Runs the configuration-driven reader end to end. Each test writes synthetic PDFs with TestPdfs,
 * builds an XML configuration inline, runs it through BarcodeReaderTask.readBarcodes from an
 * in-memory stream, and then checks the files written under the temporary directory. The run
 * helper supplies a shared unit with one source folder and two barcode patterns, so each test only
 * adds filters and document classes. One test calls PotentialBarcodeFinder directly on a drawn
 * image, and the last one checks parse error messages without running anything.
 */
package com.valdador.barcodereader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdador.barcodereader.barcode.BarcodeType;
import com.valdador.barcodereader.barcode.opencv.PotentialBarcodeFinder;
import com.valdador.barcodereader.config.xml.ConfigurationParser;
import com.valdador.barcodereader.config.xml.XmlConfigurationException;
import com.valdador.barcodereader.core.Hook;
import com.valdador.barcodereader.integration.BarcodeReaderTask;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BarcodeReaderRulesTest {

    /**
     * This is an instance field, so JUnit's default per-method lifecycle gives each test a fresh
     * folder, and output folders never hold files from another test.
     */
    @TempDir
    Path dir;

    @BeforeAll
    static void startPlugin() throws Exception {
        new Hook().start();
    }

    /**
     * filters goes before the unit, and unitBody goes inside it after the two patterns. DIR
     * becomes the temp directory, so source and destination paths are absolute. Pattern inv
     * accepts only CODE_128, and pkg accepts only QR_CODE.
     */
    private void run(String filters, String unitBody) {
        String xml = "<configuration>" + filters + "<unit name='u'><source directory='DIR/in'/>"
                + "<barcodePattern name='inv' regex='INV-\\d+' types='CODE_128'/>"
                + "<barcodePattern name='pkg' regex='PKG-\\d+' types='QR_CODE'/>" + unitBody + "</unit></configuration>";
        BarcodeReaderTask.readBarcodes(new ByteArrayInputStream(xml.replace("DIR", dir.toString()).getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void classSetWithModifiersAndImportIndex() throws Exception {
        // Five clean pages: QR PKG-1, INV-5, blank, QR PKG-2, INV-6.
        TestPdfs.write(dir.resolve("in/p.pdf").toFile(), List.of(List.of("QR:PKG-1"), List.of("INV-5"), List.of(),
                List.of("QR:PKG-2"), List.of("INV-6")), 0);
        // The content class starts one page after the set's first page, so the pkg QR page is left
        // out. The asserted counts show PKG-1 content as pages 2-3 (INV-5 plus the blank) and
        // PKG-2 content as page 5 alone, with pkgno imported into each file name.
        run("", "<documentClassSet name='package'>"
                + "<boundary><start><barcode pattern='pkg'/></start><end><barcode pattern='pkg'/><lastPage/></end></boundary>"
                + "<barcodeIndex name='pkgno' pattern='pkg'/>"
                + "<documentClass name='content'><boundary><start><firstPage modifier='1'/></start><end><lastPage/></end></boundary>"
                + "<importIndex name='pkg' index='pkgno'/><barcodeIndex name='inv' pattern='inv'/>"
                + "<destination directory='DIR/out'><filename template='${pkgno}-${inv}.pdf'/></destination></documentClass>"
                + "</documentClassSet>");

        assertEquals(2, TestPdfs.pageCount(dir.resolve("out/PKG-1-INV-5.pdf").toFile()));
        assertEquals(1, TestPdfs.pageCount(dir.resolve("out/PKG-2-INV-6.pdf").toFile()));
        // Guards against extra output, such as a file for a QR page or for the blank page.
        assertEquals(2, dir.resolve("out").toFile().list().length);
    }

    @Test
    void inclusiveEndPastTheLastPageKeepsTheSection() throws Exception {
        TestPdfs.write(dir.resolve("in/e.pdf").toFile(), List.of(List.of("INV-1"), List.of()), 0);
        // lastPage with modifier 1 points one page past the two-page document. The section must
        // still be written with both pages rather than dropped.
        run("", "<documentClass name='invoice'><boundary><start><barcode pattern='inv'/></start><end><lastPage modifier='1'/></end></boundary>"
                + "<destination directory='DIR/out'/></documentClass>");

        assertEquals(2, TestPdfs.pageCount(dir.resolve("out/e.pdf").toFile()));
    }

    @Test
    void nearbyAreasOnOneLineAreMergedIntoOne() throws Exception {
        // Two black 200x100 blocks on the same row; the first ends at x=300 and the second starts
        // at x=385, leaving an 85-pixel gap.
        BufferedImage page = new BufferedImage(1000, 1400, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = page.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 1000, 1400);
        g.setColor(Color.BLACK);
        g.fillRect(100, 300, 200, 100);
        g.fillRect(385, 300, 200, 100);
        g.dispose();

        // The finder must report one candidate area for the two blocks, not two.
        assertEquals(1, PotentialBarcodeFinder.find(page, 0, new BarcodeType[] { BarcodeType.CODE_128 }, 90).size());
    }

    @Test
    void filterStepsDecideWhatIsFound() throws Exception {
        // Noise 0.05 scatters black and white pixels over the page. With the assertions below, a
        // plain step must read nothing, while a median step recovers INV-1.
        TestPdfs.write(dir.resolve("in/noisy.pdf").toFile(), List.of(List.of("INV-1")), 0.05);
        String invoice = "<documentClass name='invoice'><boundary><start><barcode pattern='inv'/></start><end><lastPage/></end></boundary>"
                + "<barcodeIndex name='n' pattern='inv'/><destination directory='DIR/OUT'><filename template='${n}.pdf'/></destination></documentClass>";

        // Both runs read the same input folder but write to different output folders, so each
        // filter setup's result can be checked on its own.
        run("<filters><step/></filters>", invoice.replace("OUT", "raw"));
        run("<filters><step/><step><filter type='MEDIAN'/></step></filters>", invoice.replace("OUT", "median"));

        assertFalse(Files.exists(dir.resolve("raw/INV-1.pdf")));
        assertTrue(Files.exists(dir.resolve("median/INV-1.pdf")));
    }

    @Test
    void resizeMakesWrittenFileSmaller() throws Exception {
        // Two noisy pages. Both classes below start at INV-1, so each writes the same two-page
        // section under its own folder.
        TestPdfs.write(dir.resolve("in/r.pdf").toFile(), List.of(List.of("INV-1"), List.of()), 0.05);
        String invoice = "<documentClass name='NAME'><boundary><start><barcode pattern='inv'/></start><end><lastPage/></end></boundary>"
                + "<destination directory='DIR/NAME'>RESIZE</destination></documentClass>";

        // Both classes sit in one unit. RESIZE becomes nothing for plain and a resize element with
        // scale 0.1 and compression 0.3 for small.
        run("", invoice.replace("NAME", "plain").replace("RESIZE", "")
                + invoice.replace("NAME", "small").replace("RESIZE", "<resize scale='0.1' compression='0.3'/>"));

        long plain = Files.size(dir.resolve("plain/r.pdf"));
        long small = Files.size(dir.resolve("small/r.pdf"));
        // Small must be under half of plain's size and still have two pages, so resizing must not
        // drop pages.
        assertTrue(small < plain / 2, small + " vs " + plain);
        assertEquals(2, TestPdfs.pageCount(dir.resolve("small/r.pdf").toFile()));
    }

    @Test
    void configurationErrorsSayWhatIsWrong() {
        // Each message must point at what is wrong: truncated XML, an unknown element, an
        // undefined pattern name and an unsupported barcode type.
        assertTrue(parseError("<configuration><unit").contains("Malformed"));
        assertTrue(parseError("<configuration><units/></configuration>").contains("<units>"));
        assertTrue(parseError("<configuration><unit name='u'><documentClass name='c'><boundary><start>"
                + "<barcode pattern='missing'/></start></boundary></documentClass></unit></configuration>").contains("[missing]"));
        assertTrue(parseError("<configuration><unit name='u'><barcodePattern name='p' types='CODE_11'/></unit></configuration>")
                .contains("CODE_11"));
    }

    private String parseError(String xml) {
        // Only parses the configuration. Returns the message of the XmlConfigurationException that
        // parse must throw, and fails the test if nothing is thrown.
        return assertThrows(XmlConfigurationException.class,
                () -> new ConfigurationParser(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).parse()).getMessage();
    }
}
