/*
 * Tests the automatic task that completes a cost-invoice process. Setup provides a company with
 * symbol 7 and catalog katalog_firma, euro rates on three days, and one supplier table read
 * through two named queries. Each test builds processes and activities, runs the task for one of
 * them and checks the context it writes.
 */
package com.valdador.client.invoices.automatictasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdador.client.ClientTestSupport;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.archive.WfFile;
import com.valdador.pwfl.host.HostData;
import com.valdador.pwfl.workflow.activity.Activity;
import com.valdador.pwfl.workflow.process.Process;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.enhydra.shark.api.internal.toolagent.AppParameter;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AdditionalDataTest extends ClientTestSupport {

    @BeforeEach
    void companiesAndSuppliers() throws Exception {
        sql("INSERT INTO pip_spolki VALUES (7, 'Firma SA', 'katalog_firma', '1112223344', 'FS', 'faktury@firma.pl');"
                + "INSERT INTO pm_cust_kursy_walut VALUES ('EUR', '2024-03-01', 4.2), ('EUR', '2024-03-04', 4.3215), ('EUR', '2024-03-05', 4.4);"
                + "CREATE TABLE dostawcy (nip VARCHAR(20), symbol_spolki VARCHAR(10), adres VARCHAR(50), nazwa VARCHAR(50), id INTEGER,"
                + " platnosc INTEGER, dod_platnosc INTEGER, akronim VARCHAR(10), forma_platnosci VARCHAR(20), id_formy_platnosci INTEGER);"
                + "INSERT INTO dostawcy VALUES ('1234567890', '7', 'ul. Polna 1', 'Dostawca Sp', 42, 14, 7, 'DOST', 'przelew', 3)");
        query("dostawca", "SELECT * FROM dostawcy");
        query("dostawca_akronim", "SELECT * FROM dostawcy");
    }

    private Map<String, Object> run(String processId, String activityId) {
        // The task takes the activity id first and the process id second. The returned map is the
        // process's own context after the run.
        AdditionalData.execute(new AppParameter(activityId), new AppParameter(processId));
        return HostData.processes.stream().filter(p -> p.getProcessId().equals(processId)).findFirst().get().getContext();
    }

    @Test
    void electronicInvoiceInForeignCurrency() {
        // The tax number is written with dashes while the supplier row holds digits only. The
        // expected supplier fields show the match is still made.
        Map<String, Object> context = new HashMap<>(Map.of("faktura_elektroniczna", "Tak", "nip", "123-456-78-90", "symbol_spolki", "7",
                "waluta", "EUR", "kwota_netto_w_walucie", 100.0, "kwota_brutto_w_walucie", 123.0, "data_wystawienia_dokume", "2024-03-05",
                "id_maila", "MAIL1", "akronim", "BRAK"));
        process("P1", "proc_ob_fak", 1, context);
        Activity activity = activity("A1", "P1", "rejestracja", "jan", Map.of());
        DocumentClass attachments = new DocumentClass(2L, "Za\u0142\u0105czniki dokument\u00f3w kosztowych");
        attachments.getIndexes().add(new DocumentClassIndex(21L, "Id maila"));
        HostData.documentClasses.add(attachments);
        for (long id = 1; id <= 2; id++) {
            WfDocument document = new WfDocument(id, new WfFile(id, "zal" + id + ".pdf"), 2L);
            // Only the first document carries the process's mail id, so only it is expected to be
            // attached to the activity.
            document.getIndexes().put(21L, "MAIL" + id);
            HostData.documents.add(document);
        }

        Map<String, Object> result = run("P1", "A1");

        // 4,3215 is the latest rate dated before the issue day; the rate dated on that day itself,
        // 4.4, is not used. The value is written with a decimal comma.
        assertEquals("4,3215", result.get("kurs_waluty"));
        // Net is 100 times 4.3215 = 432.15. Gross is 123 times 4.3215 = 531.5445, rounded to
        // 531.54. VAT is the difference: 531.54 minus 432.15 = 99.39.
        assertEquals(432.15, result.get("kwota_netto_w_pln"));
        assertEquals(531.54, result.get("kwota_brutto_w_pln"));
        assertEquals(99.39, result.get("kwota_vat_w_pln"));
        assertEquals("Dostawca Sp", result.get("nazwa_dostawcy"));
        assertEquals(42L, result.get("identyfikator_kontrahen"));
        assertEquals("DOST", result.get("akronim"));
        assertEquals(LocalDate.now().plusDays(14).toString(), result.get("termin_platnosci"));
        // The due date is today plus the supplier's 14 days. The expected date adds the 7 extra
        // days as well, 21 in all.
        assertEquals(LocalDate.now().plusDays(21).toString(), result.get("spodziewany_termin_plat"));
        assertEquals(LocalDate.now().toString(), result.get("data_otrzymania_dokumen"));
        assertEquals("1112223344", result.get("nip_nabywcy"));
        assertEquals("Firma SA", result.get("spolka_grupy_pip"));
        assertEquals("Faktura", result.get("rodzaj_dokumentu"));
        assertEquals("rejestracja", result.get("Action"));
        // The activity gets its own status and gross amount, in addition to the process fields.
        assertEquals("Oczekuje na wprowadzenie danych", activity.getContext().get("status"));
        assertEquals(531.54, activity.getContext().get("kwota_brutto_w_pln"));
        assertTrue(HostData.documents.get(0).isAttachedTo("P1", "A1"));
        assertFalse(HostData.documents.get(1).isAttachedTo("P1", "A1"));
        assertEquals(List.of("CHANGE_PROCESS_DATA 1 P1 A1"), HostData.documentActions);
    }

    @Test
    void scannedInvoiceWithDuplicateOrWithoutBarcode() throws Exception {
        HostData.users.add(new User("jan", null));
        HostData.users.add(new User("ewa", null));
        HostData.groups.put("skaner1", List.of("jan", "ewa"));
        process("P0", "proc_ob_fak", 1, Map.of("kod_dokumentu", "K1", "data_otrzymania_dokumen", "2024-01-01"));
        Map<String, Object> scanned = Map.of("faktura_elektroniczna", "Nie", "symbol_spolki", "katalog_firma",
                "miejsce_skanowania", "skaner1", "data_otrzymania_dokumen", "2024-02-02");
        // The same immutable map is reused for P2 and P3. Each then gets its own document code in
        // its own context.
        Process duplicate = process("P2", "proc_ob_fak", 2, scanned);
        duplicate.getContext().put("kod_dokumentu", "K1");
        Process unreadable = process("P3", "proc_ob_fak", 3, scanned);
        unreadable.getContext().put("kod_dokumentu", "Brak kodu dokumentu");
        activity("A2", "P2", "rejestracja", "jan", Map.of());
        activity("A3", "P3", "rejestracja", "jan", Map.of());
        // The index table lists both P0 and P2 with code K1, which makes P2 a duplicate of the
        // earlier process P0.
        sql("INSERT INTO pm_idx_proc_ob_fak VALUES ('P0', 'Nowy', 'K1'), ('P2', 'Nowy', 'K1')");

        Map<String, Object> result = run("P2", "A2");
        assertEquals("anuluj_zdubl_kod", result.get("Action"));
        assertEquals("Anulowano - zdublowany kod", result.get("status"));
        // A duplicate takes over the receipt date of the earlier process with the same code.
        assertEquals("2024-01-01", result.get("data_otrzymania_dokumen"));
        assertEquals("jan, ewa", result.get("osoby_skanujace"));
        // A scanned invoice without a currency defaults to PLN at rate 1,00. The catalog name
        // katalog_firma is turned into company symbol 7.
        assertEquals("PLN", result.get("waluta"));
        assertEquals("1,00", result.get("kurs_waluty"));
        assertEquals("7", result.get("spolka"));

        result = run("P3", "A3");
        assertEquals("ponowne_skanowanie", result.get("Action"));
        assertEquals("Skan nieczytelny", result.get("status"));
        assertEquals("2024-02-02", result.get("data_otrzymania_dokumen"));
        // An unreadable code leaves exactly one comment, written as admin on P3 and A3.
        assertEquals(List.of("admin|P3|A3|Brak kodu kreskowego lub kod kreskowy jest nieczytelny."), HostData.comments);

        // P4 has no electronic-invoice flag and no receipt date, yet company and currency are
        // still filled.
        process("P4", "proc_ob_fak", 4, Map.of("symbol_spolki", "katalog_firma", "kod_dokumentu", "K4", "miejsce_skanowania", "skaner1"));
        activity("A4", "P4", "rejestracja", "jan", Map.of());
        result = run("P4", "A4");
        assertEquals("7", result.get("spolka"));
        assertEquals("PLN", result.get("waluta"));
    }
}
