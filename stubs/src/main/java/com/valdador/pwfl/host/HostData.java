// Stand-in: the host platform's data, held in memory (users, groups, domains, processes,
// activities, comments, system properties, the archive and the document actions it ran).
// The host's internal database is PostgreSQL: see com.talrarex.CUF.util.extension.InternalDataBase.
package com.valdador.pwfl.host;

import com.talrarex.database.DomainTable;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.workflow.activity.Activity;
import com.valdador.pwfl.workflow.process.Process;
import com.valdador.pwfl.workflow.process.ProcessIndex;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

public class HostData {

    public static final Properties properties = new Properties();
    public static final List<User> users = new ArrayList<>();
    public static final Map<String, List<String>> groups = new LinkedHashMap<>();
    public static final List<DomainTable> domains = new ArrayList<>();
    public static final Map<String, List<ProcessIndex>> processIndexes = new LinkedHashMap<>();
    public static final List<Process> processes = new ArrayList<>();
    public static final List<Activity> activities = new ArrayList<>();
    /** Activities opened and accepted, with the action and the context. */
    public static final List<String> activityEvents = new ArrayList<>();
    /** Comments as "user|processId|activityId|text". */
    public static final List<String> comments = new ArrayList<>();
    public static final List<DocumentClass> documentClasses = new ArrayList<>();
    public static final List<WfDocument> documents = new ArrayList<>();
    /** Document actions the host ran, as "event documentId processId activityId". */
    public static final List<String> documentActions = new ArrayList<>();
    public static final AtomicLong ids = new AtomicLong(1000);

    /** Folder of the archive's files: system property or environment "archive.dir". */
    public static Path archiveDirectory() {
        String dir = System.getProperty("archive.dir", System.getenv().getOrDefault("archive.dir",
                Paths.get(System.getProperty("java.io.tmpdir"), "archive").toString()));
        return Paths.get(dir);
    }

    public static void clear() {
        properties.clear();
        users.clear();
        groups.clear();
        domains.clear();
        processIndexes.clear();
        processes.clear();
        activities.clear();
        comments.clear();
        activityEvents.clear();
        documentClasses.clear();
        documents.clear();
        documentActions.clear();
    }
}
