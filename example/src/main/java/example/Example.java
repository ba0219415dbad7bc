/*
 * Runs one named job as the host would. main reads the host data JSON, merges its "parameters"
 * with name=value arguments into params, optionally starts an in-memory LDAP server, and then load
 * fills HostData, system properties, copied files and the database from that JSON. run dispatches
 * on the job name to a plugin task or application, the login interceptor, a form validator or an
 * automatic task, reading inputs through text(). report then prints processes, activities, events,
 * documents, document actions and comments, and marks what the job added by comparing with counts
 * taken before run. base and data must be set before load, run or report, since all of them read
 * them.
 */
package example;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrarex.CUF.util.extension.InternalDataBase;
import com.talrarex.database.DomainTable;
import com.talrarex.security.WorkflowPrincipal;
import com.talrarex.security.authentication.AuthenticationInterceptor.LoginType;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.valdador.barcodereader.applications.BarcodeApp;
import com.valdador.barcodereader.applications.ReadBarcodesApp;
import com.valdador.barcodereader.core.Hook;
import com.valdador.barcodereader.scheduledtask.BarcodeReaderScheduledTask;
import com.valdador.client.eInvoices.EInvoiceData;
import com.valdador.client.invoices.automatictasks.ACompletionOfData;
import com.valdador.client.invoices.automatictasks.AImportDataFromDatabaseSupremis;
import com.valdador.client.invoices.automatictasks.AdditionalData;
import com.valdador.client.login.LoginAuthentication;
import com.valdador.client.scheduledtask.AcceptActivityWithSQL;
import com.valdador.client.scheduledtask.CreateNewProcessWithDataFromDB;
import com.valdador.client.validators.ValidateColumnSumWithHeaderField;
import com.valdador.client.validators.ValidateTableNotEmpty;
import com.valdador.client.validators.ValidateVarIfUnequal;
import com.valdador.plugin.framework.PluginHost;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.archive.WfFile;
import com.valdador.pwfl.form.util.object.Confirmation;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;
import com.valdador.pwfl.host.HostData;
import com.valdador.pwfl.workflow.activity.Activity;
import com.valdador.pwfl.workflow.process.IndexType;
import com.valdador.pwfl.workflow.process.Process;
import com.valdador.pwfl.workflow.process.ProcessIndex;
import com.valdador.pwfl.workflow.process.ProcessState;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

/**
 * Does the host's part to start one job: loads the host data file into the stand-in, calls the
 * job's entry point as the host does, then prints what the job left.
 *
 * Usage: Example JOB HOST-DATA.json [name=value ...]
 */
public class Example {

    /**
     * Shared Jackson mapper that reads the data file and converts its nodes to plain Java values.
     */
    static final ObjectMapper JSON = new ObjectMapper();
    /**
     * Folder of the data file; every path passed through file() is resolved against it.
     */
    static Path base;
    static JsonNode data;
    /**
     * Job parameters in insertion order. A command-line name=value replaces a same-named entry
     * from the JSON, because it is put later.
     */
    static final Map<String, Object> params = new LinkedHashMap<>();

    public static void main(String[] args) throws Exception {
        // With fewer than two arguments the program exits with status 2 before anything is loaded.
        if (args.length < 2) {
            System.err.println("Usage: JOB HOST-DATA.json [name=value ...]");
            System.exit(2);
        }
        Path dataFile = Path.of(args[1]).toAbsolutePath();
        base = dataFile.getParent();
        data = JSON.readTree(dataFile.toFile());
        // JSON values keep their types here (numbers stay numbers, objects become maps), while
        // command-line values below are always strings.
        data.path("parameters").fields().forEachRemaining(e -> params.put(e.getKey(), JSON.convertValue(e.getValue(), Object.class)));
        for (int i = 2; i < args.length; i++) {
            // The name ends at the first '=', so "a=b=c" gives name a and value "b=c". An argument
            // without '=' makes indexOf return -1, and substring then throws.
            params.put(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
        }
        // LDAP starts before load because domain URLs need its port. When the data has no "ldif",
        // ldap is null and port 0 is used instead.
        InMemoryDirectoryServer ldap = startLdap();
        try {
            load(ldap == null ? 0 : ldap.getListenPort());
            // These counts let report mark the processes and documents that the job appended.
            int processes = HostData.processes.size();
            int documents = HostData.documents.size();
            run(args[0]);
            report(processes, documents);
        } finally {
            if (ldap != null) {
                ldap.shutDown(true);
            }
        }
        // Status 0 is reached only after a successful run and report; otherwise the exception
        // leaves main.
        System.exit(0);
    }

    static String text(String name) {
        Object value = params.get(name);
        // An absent parameter gives null; a non-string value such as a number gives its toString
        // text.
        return value == null ? null : value.toString();
    }

    static Path file(String path) {
        // An absolute path comes back unchanged because Path.resolve then ignores base; normalize
        // removes "." and ".." parts.
        return base.resolve(path).normalize();
    }

    static InMemoryDirectoryServer startLdap() throws Exception {
        if (!data.has("ldif")) {
            return null;
        }
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(data.path("ldapBase").asText());
        config.addAdditionalBindCredentials(data.path("ldapUser").asText(), data.path("ldapPassword").asText());
        // Port 0 on the loopback address lets the system pick a free port, which main later reads
        // back with getListenPort.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
        // A null schema turns schema checking off, so LDIF entries need not fit any object
        // classes.
        config.setSchema(null);
        InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
        // true clears existing entries before the LDIF file is imported.
        server.importFromLDIF(true, file(data.path("ldif").asText()).toString());
        server.startListening();
        return server;
    }

    static Object value(JsonNode node) {
        Object value = JSON.convertValue(node, Object.class);
        // Jackson gives small whole numbers as Integer, and they are widened to Long, so 7 becomes
        // 7L; other values pass unchanged.
        return value instanceof Integer ? Long.valueOf((Integer) value) : value;
    }

    static void load(int ldapPort) throws Exception {
        // Keys ending in ".dir" are treated as paths and resolved against base; other values are
        // set verbatim.
        data.path("system").fields().forEachRemaining(e -> System.setProperty(e.getKey(),
                e.getKey().endsWith(".dir") ? file(e.getValue().asText()).toString() : e.getValue().asText()));
        data.path("properties").fields().forEachRemaining(e -> HostData.properties.setProperty(e.getKey(), e.getValue().asText()));
        // A user without "number" gets null rather than an empty string.
        data.path("users").forEach(u -> HostData.users.add(new User(u.path("name").asText(), u.path("number").asText(null))));
        data.path("groups").fields().forEachRemaining(e -> HostData.groups.put(e.getKey(),
                JSON.convertValue(e.getValue(), JSON.getTypeFactory().constructCollectionType(List.class, String.class))));
        // "{ldapPort}" in a domain URL becomes the in-memory server's port, or 0 when no server
        // runs.
        data.path("domains").forEach(d -> HostData.domains.add(new DomainTable(d.path("name").asText(),
                d.path("url").asText().replace("{ldapPort}", String.valueOf(ldapPort)), d.path("user").asText(),
                d.path("password").asText(), d.path("base").asText())));
        data.path("processIndexes").fields().forEachRemaining(definition -> {
            List<ProcessIndex> indexes = new ArrayList<>();
            // Each definition maps index names to IndexType constant names; an unknown name makes
            // valueOf throw IllegalArgumentException.
            definition.getValue().fields().forEachRemaining(i -> indexes.add(new ProcessIndex(i.getKey(), IndexType.valueOf(i.getValue().asText()))));
            HostData.processIndexes.put(definition.getKey(), indexes);
        });
        for (JsonNode p : data.path("processes")) {
            // Without "created", a fixed default local time is used, converted through the system
            // time zone.
            Process process = new Process(p.path("id").asText(), p.path("definition").asText(),
                    Date.from(LocalDateTime.parse(p.path("created").asText("2024-01-01T00:00:00")).atZone(ZoneId.systemDefault()).toInstant()));
            // A missing "state" defaults to RUNNING; an unknown name throws.
            process.setState(ProcessState.valueOf(p.path("state").asText("RUNNING")));
            p.path("context").fields().forEachRemaining(e -> process.getContext().put(e.getKey(), value(e.getValue())));
            HostData.processes.add(process);
        }
        for (JsonNode a : data.path("activities")) {
            Activity activity = new Activity(a.path("id").asText(), a.path("process").asText(), a.path("definition").asText(), a.path("user").asText(null));
            a.path("context").fields().forEachRemaining(e -> activity.getContext().put(e.getKey(), value(e.getValue())));
            HostData.activities.add(activity);
        }
        for (JsonNode c : data.path("documentClasses")) {
            DocumentClass documentClass = new DocumentClass(c.path("id").asLong(), c.path("name").asText());
            // JSON keys are strings, so index ids are parsed to Long, and a non-numeric key throws
            // NumberFormatException.
            c.path("indexes").fields().forEachRemaining(i -> documentClass.getIndexes().add(new DocumentClassIndex(Long.valueOf(i.getKey()), i.getValue().asText())));
            HostData.documentClasses.add(documentClass);
        }
        for (JsonNode f : data.path("files")) {
            // The target folder is created first and an existing target is overwritten, so the
            // same data file can be loaded again.
            Files.createDirectories(file(f.path("to").asText()).getParent());
            Files.copy(file(f.path("from").asText()), file(f.path("to").asText()), StandardCopyOption.REPLACE_EXISTING);
        }
        for (JsonNode d : data.path("documents")) {
            WfDocument document = new WfDocument(d.path("id").asLong(), new WfFile(d.path("fileId").asLong(),
                    file(d.path("file").asText()).toString()), d.path("class").asLong());
            d.path("indexes").fields().forEachRemaining(i -> document.getIndexes().put(Long.valueOf(i.getKey()), i.getValue().asText()));
            d.path("attachedTo").forEach(a -> document.getAttachments().add(new String[] { a.get(0).asText(), a.get(1).asText() }));
            HostData.documents.add(document);
        }
        // The database is used only when the data has an "sql" list.
        if (data.has("sql")) {
            // The host schema runs first, then the client schema, then the seed files in their
            // listed order, so seeds can use the tables. All of it runs as one script on one
            // connection.
            StringBuilder script = new StringBuilder(resource("/host-schema.sql") + resource("/client-schema.sql"));
            for (JsonNode seed : data.path("sql")) {
                script.append(Files.readString(file(seed.asText())));
            }
            try (Connection connection = InternalDataBase.connect(); Statement statement = connection.createStatement()) {
                statement.execute(script.toString());
            }
        }
    }

    static String resource(String name) throws Exception {
        // A missing resource gives a null stream, and readAllBytes then throws
        // NullPointerException.
        try (InputStream in = Example.class.getResourceAsStream(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static PluginHost plugin() throws Exception {
        return new PluginHost("barcodereader", new Hook(), "com.valdador.barcodereader");
    }

    static Map<String, Object> appValues() {
        // The process and activity ids are passed to runApplication separately, so they are
        // removed from the values given to the application.
        Map<String, Object> values = new LinkedHashMap<>(params);
        values.remove("process");
        values.remove("activity");
        return values;
    }

    static void run(String job) throws Exception {
        switch (job) {
            case "scheduled-task": {
                // Remembers the files under the watched folders before the task, so that only new
                // paths are printed afterwards. A file that existed and was overwritten is not
                // listed.
                Set<Path> before = files();
                PluginHost host = plugin();
                host.runScheduledTask(host.create(BarcodeReaderScheduledTask.class), params);
                System.out.println("== files written");
                for (Path written : files()) {
                    if (!before.contains(written)) {
                        // Each new file is shown relative to base, with a page count when it opens
                        // as a PDF.
                        System.out.println(base.relativize(written) + pages(written));
                    }
                }
                break;
            }
            case "barcode-app": {
                PluginHost host = plugin();
                host.runApplication(host.create(BarcodeApp.class), text("process"), text("activity"), appValues());
                break;
            }
            case "read-barcodes-app": {
                PluginHost host = plugin();
                host.runApplication(host.create(ReadBarcodesApp.class), text("process"), text("activity"), appValues());
                break;
            }
            case "login": {
                LoginAuthentication interceptor = new LoginAuthentication();
                WorkflowPrincipal principal = new WorkflowPrincipal(text("domain"), text("user"));
                interceptor.beforeLdapLogin(principal);
                // Printing after each interceptor call shows what that step did to the principal's
                // user name.
                System.out.println("== principal after beforeLdapLogin: " + principal.getUsername());
                interceptor.beforeSystemLogin(principal, LoginType.STANDARD);
                System.out.println("== principal after beforeSystemLogin: " + principal.getUsername());
                break;
            }
            case "column-sum":
                validate(new ValidateColumnSumWithHeaderField());
                break;
            case "table-not-empty":
                validate(new ValidateTableNotEmpty());
                break;
            case "value-unequal":
                validate(new ValidateVarIfUnequal());
                break;
            case "accept-activity-with-sql":
                new AcceptActivityWithSQL().acceptTheAcctivityWithAQuery(text("queryId"), text("processDefId"), text("activityDefId"),
                        text("action"), text("inputJSON"), text("outputJSON"));
                break;
            case "create-processes-from-db":
                CreateNewProcessWithDataFromDB.createNewProcessWithDataFromDB(text("externalDBConfigName"), text("queryId"),
                        text("packageId"), text("processDefId"), text("tableNameForResult"), text("keyTable"), text("separator"));
                break;
            case "e-invoice": {
                MimeMessage message;
                // The eml path is resolved against base, unlike the "file" parameter below, which
                // is used as given.
                try (InputStream in = Files.newInputStream(file(text("eml")))) {
                    message = new MimeMessage(Session.getInstance(new Properties()), in);
                }
                // The indexes parameter is split on '|' into an ordered set, which drops
                // duplicates.
                Set<String> indexes = new LinkedHashSet<>(Arrays.asList(text("indexes").split("\\|")));
                File attachment = new File(text("file"));
                EInvoiceData hook = new EInvoiceData();
                System.out.println("== analyzeMailContent: " + hook.analyzeMailContent(message, indexes, attachment));
                // A TreeSet sorts the entries, so the output order does not depend on the set the
                // hook returns.
                System.out.println("== index entries of " + attachment + ": " + new TreeSet<>(hook.setMoreIndexesForFile(message, indexes, attachment)));
                break;
            }
            case "additional-data":
                AdditionalData.execute(new AppParameter(text("activity")), new AppParameter(text("process")));
                break;
            case "completion-of-data": {
                AppParameter processId = new AppParameter(text("process"));
                // Outputs start null and are read from the_value after the task has run.
                AppParameter outProcessId = new AppParameter(null);
                AppParameter link = new AppParameter(null);
                ACompletionOfData.execute(processId, outProcessId, link);
                System.out.println("== outputs: o_procesId=" + outProcessId.the_value + " o_link=" + link.the_value);
                break;
            }
            case "supremis-import": {
                // Labels of the seven output parameters, in the order they are passed to execute.
                String[] names = { "nr_pozycji_z_faktury", "mpk", "kwota_netto_dla_mpk", "rodzaj_kosztu", "konto", "rodzaj_wydatku_inwestyc", "ilosc_litrow" };
                AppParameter[] out = new AppParameter[names.length];
                for (int i = 0; i < out.length; i++) {
                    out[i] = new AppParameter(null);
                }
                AImportDataFromDatabaseSupremis.execute(new AppParameter(text("process")), new AppParameter(text("activity")),
                        out[0], out[1], out[2], out[3], out[4], out[5], out[6]);
                System.out.println("== outputs:");
                for (int i = 0; i < out.length; i++) {
                    System.out.println(names[i] + "=" + out[i].the_value);
                }
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown job " + job);
        }
    }

    static void validate(CustomValdadorFormValidator validator) {
        Map<String, Object> variables = new LinkedHashMap<>();
        // Form variables are always passed as text, whatever their JSON type.
        data.path("form").fields().forEachRemaining(e -> variables.put(e.getKey(), e.getValue().asText()));
        List<CustomParameter> parameters = new ArrayList<>();
        // Collects p1, p2 and so on up to the first missing number, so with p1 and p3 only p1 is
        // passed.
        for (int i = 1; params.containsKey("p" + i); i++) {
            parameters.add(new CustomParameter(text("p" + i)));
        }
        ValidationErrors errors = new ValidationErrors();
        validator.validate(new CustomActivityForm(variables), errors, parameters.toArray(new CustomParameter[0]));
        System.out.println("== global errors: " + errors.getGlobalErrors());
        System.out.println("== confirmations: " + errors.getConfirmations().stream()
                .map(Confirmation::getMessage).collect(Collectors.toList()));
    }

    static Set<Path> files() throws Exception {
        Set<Path> files = new TreeSet<>();
        // Only existing folders are walked, so a missing watch folder adds nothing. The TreeSet
        // keeps the paths sorted for printing.
        for (JsonNode dir : data.path("watch")) {
            if (Files.isDirectory(file(dir.asText()))) {
                try (Stream<Path> walk = Files.walk(file(dir.asText()))) {
                    walk.filter(Files::isRegularFile).forEach(files::add);
                }
            }
        }
        return files;
    }

    static String pages(Path path) {
        try (PDDocument document = PDDocument.load(path.toFile())) {
            return " (" + document.getNumberOfPages() + " pages)";
        } catch (Exception e) {
            return "";
        }
    }

    static String show(Object value) {
        // Arrays are printed element by element instead of as a type name and hash.
        if (value instanceof Object[]) {
            return Arrays.toString((Object[]) value);
        }
        return String.valueOf(value);
    }

    static String show(Map<String, Object> context) {
        // A TreeMap sorts the keys, so a context {b=1, a=[x, y]} prints as {a=[x, y], b=1}.
        return new TreeMap<>(context).entrySet().stream().map(e -> e.getKey() + "=" + show(e.getValue()))
                .collect(Collectors.joining(", ", "{", "}"));
    }

    static void section(String title, List<String> lines) {
        // A section with no lines prints no heading either.
        if (!lines.isEmpty()) {
            System.out.println("== " + title);
            lines.forEach(System.out::println);
        }
    }

    static void report(int processes, int documents) {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < HostData.processes.size(); i++) {
            Process process = HostData.processes.get(i);
            // New processes are appended, so positions at or past the earlier count belong to the
            // job. With 2 before and 3 after, only the third is marked.
            lines.add((i >= processes ? "(created) " : "") + process.getProcessId() + " " + show(process.getContext()));
        }
        section("processes", lines);
        section("activities", HostData.activities.stream().map(a -> a.getProcessId() + "/" + a.getActivityId()
                + (a.isAccepted() ? " accepted " : " ") + show(a.getContext())).collect(Collectors.toList()));
        section("activity events", HostData.activityEvents);
        lines = new ArrayList<>();
        for (int i = 0; i < HostData.documents.size(); i++) {
            WfDocument document = HostData.documents.get(i);
            // Paths inside base are shown relative to it, and others as absolute paths.
            Path path = Path.of(document.getFile().getFullPath()).toAbsolutePath();
            lines.add((i >= documents ? "(new) " : "") + "document " + document.getId() + " class " + document.getDocumentClassId()
                    + " file " + document.getFile().getId() + " " + (path.startsWith(base) ? base.relativize(path) : path)
                    + pages(path) + " attached to "
                    + document.getAttachments().stream().map(a -> a[0] + "/" + a[1]).collect(Collectors.toList()));
        }
        section("archive documents", lines);
        section("document actions", HostData.documentActions);
        section("comments", HostData.comments);
    }
}
