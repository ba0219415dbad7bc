/*
 * Base class for database tests. Before each test, the host's in-memory data is cleared and the
 * public schema is dropped and rebuilt from the host script and then the client script, so tables
 * and sequences start empty. The static helpers add rows, named queries, processes and activities.
 */
package com.valdador.client;

import com.talrarex.CUF.util.extension.InternalDataBase;
import com.valdador.pwfl.host.HostData;
import com.valdador.pwfl.workflow.activity.Activity;
import com.valdador.pwfl.workflow.process.Process;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;

/** Empty host data and a fresh internal database schema before each test. */
public abstract class ClientTestSupport {

    @BeforeEach
    void resetHost() throws Exception {
        HostData.clear();
        sql("DROP SCHEMA public CASCADE; CREATE SCHEMA public;" + resource("/host-schema.sql") + resource("/client-schema.sql"));
    }

    /**
     * Reads a classpath resource as UTF-8 text. A missing resource ends in a NullPointerException.
     */
    static String resource(String name) throws Exception {
        return new String(ClientTestSupport.class.getResourceAsStream(name).readAllBytes(), StandardCharsets.UTF_8);
    }

    public static void sql(String statements) throws Exception {
        try (Connection connection = InternalDataBase.connect(); Statement statement = connection.createStatement()) {
            statement.execute(statements);
        }
    }

    public static void query(String queryId, String query) throws Exception {
        // Single quotes in the query text are doubled so they stay inside the SQL literal. The id
        // is inserted as is, so it must contain no quote.
        sql("INSERT INTO pm_query_datachooser (queryid, query) VALUES ('" + queryId + "', '" + query.replace("'", "''") + "')");
    }

    public static Process process(String id, String definition, long created, Map<String, Object> context) {
        Process process = new Process(id, definition, new Date(created));
        // The entries are copied into the process's own context, so an immutable map can be passed
        // and later puts go to the process.
        process.getContext().putAll(context);
        HostData.processes.add(process);
        return process;
    }

    public static Activity activity(String id, String processId, String definition, String user, Map<String, Object> context) {
        Activity activity = new Activity(id, processId, definition, user);
        activity.getContext().putAll(context);
        HostData.activities.add(activity);
        return activity;
    }
}
