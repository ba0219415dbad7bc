/*
 * Tests two automatic tasks against host documents and a named query. One task returns the process
 * id and an archive link. The other copies the last row of an import query into seven output
 * parameters.
 */
package com.valdador.client.invoices.automatictasks;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valdador.client.ClientTestSupport;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.archive.WfFile;
import com.valdador.pwfl.host.HostData;

import java.util.Base64;
import java.util.Map;

import org.enhydra.shark.api.internal.toolagent.AppParameter;
import org.junit.jupiter.api.Test;

class AutomaticTasksTest extends ClientTestSupport {

    @Test
    void completionOfDataLinksTheLastDocument() {
        HostData.properties.setProperty("HTTPLink", "http://archiwum");
        // Both documents are attached to P1 and A1. The link is expected for 42, the later one.
        for (long id : new long[] { 41, 42 }) {
            WfDocument document = new WfDocument(id, new WfFile(id, "f" + id + ".pdf"), 1L);
            document.getAttachments().add(new String[] { "P1", "A1" });
            HostData.documents.add(document);
        }
        AppParameter processId = new AppParameter("P1");
        AppParameter outProcessId = new AppParameter(null);
        AppParameter link = new AppParameter(null);

        ACompletionOfData.execute(processId, outProcessId, link);

        assertEquals("P1", outProcessId.the_value);
        // The link is the HTTPLink property followed by ShowFile.do, with the document id in
        // Base64.
        assertEquals("http://archiwum/ShowFile.do?fileName=" + Base64.getEncoder().encodeToString("42".getBytes()), link.the_value);
    }

    private AppParameter[] supremis(String processId) {
        // Nine parameters: the process id, the activity id, then seven outputs that start empty
        // and are filled by the task.
        AppParameter[] parameters = new AppParameter[9];
        parameters[0] = new AppParameter(processId);
        parameters[1] = new AppParameter("A1");
        for (int i = 2; i < 9; i++) {
            parameters[i] = new AppParameter(null);
        }
        AImportDataFromDatabaseSupremis.execute(parameters[0], parameters[1], parameters[2], parameters[3], parameters[4],
                parameters[5], parameters[6], parameters[7], parameters[8]);
        return parameters;
    }

    @Test
    void supremisImportTakesTheLastRowOrEmptyStrings() throws Exception {
        sql("CREATE TABLE supremis (procesid VARCHAR(20), nr_pozycji_z_faktury INTEGER, mpk VARCHAR(10), kwota_netto_dla_mpk NUMERIC,"
                + " rodzaj_kosztu VARCHAR(10), konto VARCHAR(10), rodzaj_wydatku_inwestyc VARCHAR(10), ilosc_litrow NUMERIC);"
                + "INSERT INTO supremis VALUES ('P1', 1, 'M1', 10.5, 'K', '401', 'I', 0), ('P1', 2, 'M2', 20, 'K', '402', 'I', 5),"
                + " ('P2', 3, 'M3', 30, 'K', '403', 'I', 0)");
        // Rows are ordered by item number, so for P1 the last row is item 2. The row of P2 must
        // not be used.
        query("Supremis_import", "SELECT * FROM supremis ORDER BY nr_pozycji_z_faktury");

        AppParameter[] found = supremis("P1");
        // The outputs are text; outputs 5 and 7 are not checked.
        assertEquals("2", found[2].the_value);
        assertEquals("M2", found[3].the_value);
        assertEquals("20", found[4].the_value);
        assertEquals("402", found[6].the_value);
        assertEquals("5", found[8].the_value);

        AppParameter[] none = supremis("P9");
        for (int i = 2; i < 9; i++) {
            // A process without rows gets an empty string, not null, in every output.
            assertEquals("", none[i].the_value);
        }
    }
}
