/*
 * Tests the extra archive indexes set for a mail attachment. Each test starts with a cost-document
 * class whose five indexes get ids 11 to 15 in the order of the names, plus one company with
 * symbol 7 and an invoice mailbox. Expected entries are therefore written as index id;value.
 */
package com.valdador.client.eInvoices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdador.client.ClientTestSupport;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.host.HostData;

import java.io.File;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class EInvoiceDataTest extends ClientTestSupport {

    @BeforeEach
    void costDocuments() throws Exception {
        DocumentClass costDocuments = new DocumentClass(1L, EInvoiceData.COST_DOCUMENTS_CLASS);
        String[] names = { "Indeks techniczny", "Kod dokumentu", "Dokument elektroniczny", "Data wystawienia dokumentu", "Data sprzeda\u017cy" };
        for (int i = 0; i < names.length; i++) {
            costDocuments.getIndexes().add(new DocumentClassIndex(11L + i, names[i]));
        }
        HostData.documentClasses.add(costDocuments);
        sql("INSERT INTO pip_spolki (symbol_jorg, nazwa_pelna_spolki, ef_adres_email) VALUES (7, 'Firma', 'faktury@firma.pl')");
    }

    private Set<String> indexes(String recipient, String... entries) throws Exception {
        MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
        message.setRecipient(Message.RecipientType.TO, new InternetAddress(recipient));
        // The file name ends in upper-case .PDF, so the extension check is expected to ignore
        // case.
        return new TreeSet<>(new EInvoiceData().setMoreIndexesForFile(message, Set.of(entries), new File("faktura.PDF")));
    }

    @Test
    void pdfAttachmentGetsDatesCompanyBarcodeAndElectronicFlag() throws Exception {
        assertNull(new EInvoiceData().analyzeMailContent(null, Set.of(), new File("faktura.pdf")));

        // The recipient has a display name and upper-case letters, yet the expected 11;7 shows the
        // company is still found by its mailbox.
        Set<String> result = indexes("Faktury <FAKTURY@firma.pl>", "14;05.03.2024", "15;2024/03/06", "99;x");

        // The dates in indexes 14 and 15 are rewritten as yyyy-MM-dd, and the unknown index 99
        // passes through unchanged. Index 12 holds the first sequence value, padded to eight
        // digits after E.
        assertEquals(new TreeSet<>(Set.of("14;2024-03-05", "15;2024-03-06", "99;x", "11;7", "12;E00000001", "13;Tak")), result);
        // A second call draws the next sequence value. Each test starts again from 1 because the
        // schema is rebuilt.
        assertTrue(indexes("faktury@firma.pl").contains("12;E00000002"));
    }

    @Test
    void unknownRecipientAndMalformedEntries() throws Exception {
        Set<String> result = indexes("inny@firma.pl", "14;5 marca");
        // An unknown recipient leaves index 11 empty, and text that is not a date stays as it was.
        assertEquals(new TreeSet<>(Set.of("14;5 marca", "11;", "12;E00000001", "13;Tak")), result);

        // An entry without a semicolon is expected to come back alone, with none of the added
        // indexes.
        assertEquals(Set.of("bez srednika"), indexes("faktury@firma.pl", "bez srednika"));
    }
}
