/*
 * Exercises the two database-driven scheduled tasks against the shared HostData collections and a
 * PostgreSQL database. Each test stores SQL under a query id with query(...), builds processes and
 * activities with the ClientTestSupport helpers, runs the task, then checks accepted flags, copied
 * context values and their converted types, the activity event log and the created processes. The
 * setup before each test supplies the "Bufor" credentials and user, who appears as the actor in
 * the event log, and the index types of the "faktura" definition that decide how result columns
 * are converted.
 */
package com.valdador.client.scheduledtask;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talrarex.CUF.util.extension.InternalDataBase;
import com.valdador.client.ClientTestSupport;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.host.HostData;
import com.valdador.pwfl.workflow.activity.Activity;
import com.valdador.pwfl.workflow.process.IndexType;
import com.valdador.pwfl.workflow.process.Process;
import com.valdador.pwfl.workflow.process.ProcessIndex;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AdvancedTasksTest extends ClientTestSupport {

    @BeforeEach
    void buffer() {
        HostData.properties.setProperty("Bufor.username", "bufor");
        HostData.properties.setProperty("Bufor.password", "haslo");
        HostData.users.add(new User("bufor", null));
        // These types drive conversion in the first test: DOUBLE gives 12.5 as a Double, BOOLEAN
        // turns 't' into true, INTEGER gives 7L and DATE parses the timestamp text into a Date. A
        // column missing from this list, such as obce, is not copied.
        HostData.processIndexes.put("faktura", List.of(new ProcessIndex("nr", IndexType.STRING),
                new ProcessIndex("kwota", IndexType.DOUBLE), new ProcessIndex("zatwierdzono", IndexType.BOOLEAN),
                new ProcessIndex("data", IndexType.DATE), new ProcessIndex("licznik", IndexType.INTEGER)));
    }

    @Test
    void acceptsTasksWhoseQueryReturnsRows() throws Exception {
        // Only one row comes back, with nr 'F1', so only the activity whose context nr is F1
        // should match.
        query("zatw", "SELECT nr, 12.5 AS kwota, 't' AS zatwierdzono, '2024-03-05 10:00:00' AS data, 7 AS licznik, 'x' AS obce"
                + " FROM (VALUES ('F1')) v(nr)");
        process("P1", "faktura", 1, Map.of());
        process("P2", "faktura", 2, Map.of());
        Activity first = activity("A1", "P1", "weryfikacja", "bufor", Map.of("nr", "F1"));
        Activity second = activity("A2", "P2", "weryfikacja", "bufor", Map.of("nr", "F2"));

        // The definition id is given as "FAKTURA" while the activities and indexes use "faktura",
        // so the test expects the match to ignore case. The input JSON names the context key
        // compared with the row, and the output JSON names the columns copied into the accepted
        // context.
        new AcceptActivityWithSQL().acceptTheAcctivityWithAQuery("zatw", "FAKTURA", "weryfikacja", "akceptuj",
                "{\"nr\":\"value\"}", "{\"kwota\":\"value\",\"zatwierdzono\":\"value\",\"data\":\"value\",\"licznik\":\"value\",\"obce\":\"value\"}");

        assertTrue(first.isAccepted());
        assertFalse(second.isAccepted());
        assertEquals(12.5, first.getContext().get("kwota"));
        assertEquals(true, first.getContext().get("zatwierdzono"));
        assertEquals(7L, first.getContext().get("licznik"));
        assertTrue(first.getContext().get("data") instanceof Date);
        assertFalse(first.getContext().containsKey("obce"));
        // Both activities are opened but only A1 is accepted, and its context is logged with the
        // keys sorted.
        assertEquals(List.of("open P1/A1 by bufor", "accept P1/A1 by bufor action akceptuj context "
                + "{data=" + first.getContext().get("data") + ", kwota=12.5, licznik=7, zatwierdzono=true}", "open P2/A2 by bufor"),
                HostData.activityEvents);
    }

    @Test
    void matchesDecimalCriteriaInTheColumnsTypeAndQuotedColumnNames() throws Exception {
        // The mixed-case column needs double quotes in PostgreSQL, and kwota is NUMERIC. Both
        // activities can only be accepted if 15.10 equals 15.1 and 12345678.90 equals 12345678.9
        // when compared in the column's type.
        query("zam", "SELECT * FROM (VALUES ('Z1', 15.10), ('Z2', 12345678.90)) v(\"numerZam\", kwota)");
        process("P1", "faktura", 1, Map.of());
        process("P2", "faktura", 2, Map.of());
        Activity first = activity("A1", "P1", "weryfikacja", "bufor", Map.of("numerZam", "Z1", "kwota", 15.1));
        Activity second = activity("A2", "P2", "weryfikacja", "bufor", Map.of("numerZam", "Z2", "kwota", 12345678.9));

        new AcceptActivityWithSQL().acceptTheAcctivityWithAQuery("zam", "faktura", "weryfikacja", "akceptuj",
                "{\"numerZam\":\"value\",\"kwota\":\"value\"}", "{\"numerZam\":\"value\"}");

        assertTrue(first.isAccepted());
        assertTrue(second.isAccepted());
    }

    @Test
    void createsOneProcessPerNewExternalRow() throws Exception {
        // The config row 'erp' points back at the same database through the InternalDataBase
        // settings, so the task reads ext_faktury through its external-database path.
        sql("CREATE TABLE ext_faktury (nr VARCHAR(10), kwota NUMERIC, licznik INTEGER);"
                + "INSERT INTO ext_faktury VALUES ('F1', 10.5, 1), ('F2', 20, 2);"
                + "INSERT INTO pm_cust_externaldb_config VALUES ('erp', '" + InternalDataBase.setting("host.db.url",
                "jdbc:postgresql://127.0.0.1:5432/host") + "', '" + InternalDataBase.setting("host.db.user", "postgres") + "', '"
                + InternalDataBase.setting("host.db.password", "") + "')");
        query("nowe", "SELECT nr, kwota, licznik FROM ext_faktury ORDER BY nr");

        // The second run must create nothing, because a process already exists for each key value
        // in nr. ORDER BY nr makes F1 the first process created.
        CreateNewProcessWithDataFromDB.createNewProcessWithDataFromDB("erp", "nowe", "pkg", "faktura", "wynik", "nr", "");
        CreateNewProcessWithDataFromDB.createNewProcessWithDataFromDB("erp", "nowe", "pkg", "faktura", "wynik", "nr", "");

        assertEquals(2, HostData.processes.size());
        Process created = HostData.processes.get(0);
        // NUMERIC 10.5 arrives as the Double 10.5 and INTEGER 1 arrives as 1L.
        assertEquals(Map.of("nr", "F1", "kwota", 10.5, "licznik", 1L), created.getContext());

        // A row added after the earlier runs yields exactly one more process, appended last.
        sql("INSERT INTO ext_faktury VALUES ('F3', 1, 3)");
        CreateNewProcessWithDataFromDB.createNewProcessWithDataFromDB("erp", "nowe", "pkg", "faktura", "wynik", "nr", "");
        assertEquals(3, HostData.processes.size());
        assertEquals("F3", HostData.processes.get(2).getContext().get("nr"));
    }
}
