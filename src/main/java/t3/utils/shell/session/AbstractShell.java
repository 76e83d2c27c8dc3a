/*
 * Drives an external MongoDB shell process as an interactive session. start picks the servers,
 * launches the process, connects UTF-8 streams to its stdin and stdout, loads an rc file and a
 * bundled utilities script, and then lets a subclass connect. Each statement goes through
 * runSafely and executeCommand. These send the statement followed by a unique quoted marker and
 * hand that marker to the subclass's runScript on an executor thread. Once extensions are loaded,
 * calls to the helper __t3_getState refresh the cached ShellStatus, the completion environment and
 * the query-redirect info; commandLock serializes shell input, while stateLock guards the cached
 * status and environment.
 */
package t3.utils.shell.session;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.io.Resources;
import com.mongodb.ServerAddress;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Inet6Address;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.apache.commons.text.StringEscapeUtils;
import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import t3.core.DetailHeader;
import t3.core.ShellProcess;
import app.utils.CollationException;
import app.utils.BackgroundTask;
import app.utils.CompletionItem;
import app.utils.TempFileEraser;
import app.utils.Platform;
import app.utils.AppInfo;
import app.utils.TriConsumer;
import t3.utils.ssh.SshTunnel;
import t3.utils.ssh.SshSessionException;
import app.utils.connman.Connection2;
import app.utils.connman.MongoConnectionInfo;
import app.utils.connman.AuthMechanism;
import app.utils.connman.MessageLogger;
import app.utils.connman.ReadPreference2;
import t3.utils.connman.errors.ConnectOptions;
import t3.utils.connman.version.MongoToolVersion;
import app.utils.document.Collection2;
import app.utils.document.DocumentNode;
import app.utils.document.Database;
import t3.utils.mongoauth.model.DbUser;
import t3.utils.jsoneditor.Escaper;
import t3.utils.jsoneditor.JsonValidationException;
import t3.utils.extjson.JsonParser2;
import t3.utils.mongo.DocumentCodec;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.certs.ClientCertificates;

public abstract class AbstractShell {

    /**
     * Prefix and suffix of the temporary file that writeDecryptedCertificate creates to hold a
     * decrypted client certificate key.
     */
    public static final String TEMP_KEY_PREFIX = "s3t-";
    public static final String TEMP_KEY_SUFFIX = ".key";
    /**
     * Shared by all instances; each new shell takes the next value, starting at 0, as its id.
     */
    private static final AtomicInteger idCounter = new AtomicInteger(0);
    // Pause between sending a statement and sending its marker
    protected static final long READ_DELAY_MS = 10;

    /**
     * Passed into every ShellStatus that fetchState builds.
     */
    private final int id;
    protected ShellProcess process;
    protected PrintWriter commandWriter;   // writes JS commands to the shell's STDIN
    protected BufferedReader outputReader; // reads the shell's output
    protected ExecutorService executor;
    /**
     * SSH tunnels owned by this session; closeChildren closes them and sets the field back to
     * null.
     */
    protected List<SshTunnel> childShells;

    protected ShellOutput startupOutput;
    /**
     * Set while runSafely is executing, so a second call made meanwhile gets a "Busy" output
     * instead of writing to the shell.
     */
    private boolean busy;
    /**
     * Set true once the process is launched and false by stop; the onExit hook calls stop, so a
     * process that dies on its own also clears it.
     */
    protected volatile boolean running;
    /**
     * Stays false until initialize sets it, so no state fetch happens before then.
     */
    private boolean statusEnabled;
    /**
     * True once the bundled utilities script was read and sent; until then executeCommand neither
     * applies redirection nor fetches state.
     */
    protected boolean extensionsLoaded;
    /**
     * Written only through setRedirectMessage under commandLock; null or blank means there is no
     * redirect error.
     */
    private String redirectMessage;
    protected ShellStatus shellStatus;
    /**
     * Completion items per key; updateEnvironment replaces the whole map under stateLock and never
     * edits it in place.
     */
    private Map<String, List<CompletionItem>> environment;
    private boolean redirectDisabled = false;
    protected final Connection2 connection;
    protected final String database;
    protected final Runnable onClose;
    protected final DetailHeader connector;
    protected final Supplier preferredServer;
    private final JsonParser2 parser;
    /**
     * stateLock guards shellStatus and environment, and commandLock serializes every write to the
     * shell's stdin and the redirect fields. Java monitors are reentrant, so executeCommand can
     * call applyRedirect and fetchState, which take commandLock again, without blocking itself.
     */
    private final Object stateLock = new Object();
    private final Object commandLock = new Object();
    // Common prefix of the markers sent after each statement.
    protected static final String markerPrefix = "3T@" + UUID.randomUUID();
    /**
     * Whether redirection is currently switched on in the shell, as last set by applyRedirect.
     */
    protected boolean queryRedirect = false;

    /**
     * Only stores its inputs; no process exists until start is called.
     */
    protected AbstractShell(final Connection2 connection, final String database, final Runnable onClose, final DetailHeader connector, final Supplier preferredServer) {
        this.id = idCounter.getAndIncrement();
        this.connection = connection;
        this.database = database;
        this.onClose = onClose;
        this.connector = connector;
        this.preferredServer = preferredServer;
        this.startupOutput = null;
        this.environment = new HashMap<>();
        this.parser = new JsonParser2();
    }

    public ShellStatus getShellStatus() {
        synchronized (stateLock) {
            return shellStatus;
        }
    }

    public Connection2 getConnection() {
        return connection;
    }

    public MongoToolVersion getSessionInfo() {
        return connector.getToolVersion();
    }

    public boolean isQueryRedirect() {
        return queryRedirect;
    }

    /**
     * Maps each tunnel's local "host:port" to its remote "host:port", for example
     * "localhost:30001" to "db1:27017". Collectors.toMap throws IllegalStateException if two
     * tunnels share a local address, and the result is empty when there are no tunnels.
     */
    public Optional<Map<String, String>> getChildAddresses() {
        if (childShells != null && !childShells.isEmpty()) {
            return Optional.of(childShells.stream().collect(Collectors.toMap(
                    child -> String.format("%s:%s", child.getLocalHost(), child.getLocalPort()),
                    child -> String.format("%s:%s", child.getRemoteHost(), child.getRemotePort()))));
        }
        return Optional.empty();
    }

    public boolean isRunning() {
        return running;
    }

    public ShellOutput getStartupOutput() {
        return startupOutput;
    }

    /**
     * Runs without redirection or environment fetch; a state fetch follows only when
     * fetchShellStatus is true.
     */
    private ShellOutput runQuery(final String statement, final boolean fetchShellStatus) {
        return run(new ShellCommand(statement, fetchShellStatus, false));
    }

    /**
     * Passes no output consumer, cancel check or error handler, so a failure shows up only as the
     * "Query execution failed" output.
     */
    protected ShellOutput run(final ShellCommand command) {
        return runSafely(command, null, null, null);
    }

    /**
     * For example "sales" gives db = db.getSiblingDB("sales"); the name goes through NameEscaper
     * before it is placed between the quotes.
     */
    private String selectDatabaseScript(final String database) {
        return String.format("db = db.getSiblingDB(\"%s\")", t3.utils.text.escape.NameEscaper.escape(database));
    }

    public ShellOutput useDatabase(final String database, final boolean fetchShellStatus) {
        return runQuery(selectDatabaseScript(database), fetchShellStatus);
    }

    /**
     * @return true if no redirect error message is set.
     */
    public boolean hasNoRedirectError() {
        return StringUtils.isBlank(redirectMessage);
    }

    /**
     * Returns the current map itself, not a copy; later updates swap in a new map instead of
     * changing this one.
     */
    public Map getEnvironment() {
        synchronized (stateLock) {
            return environment;
        }
    }

    /**
     * Generates a unique marker string that is sent to the shell after a statement.
     */
    private String newMarker() {
        // The format is markerPrefix, then "@", then a random UUID, so each statement gets its own
        // marker.
        return markerPrefix + "@" + UUID.randomUUID();
    }

    /**
     * Wraps the text in double quotes after ECMAScript escaping, so evaluating the line makes the
     * shell echo the text back as a string value.
     */
    private String quoteJs(final String text) {
        return "\"" + StringEscapeUtils.escapeEcmaScript(text) + "\"";
    }

    /**
     * Returns the marker it was given, so callers can pass the result straight to runScript.
     */
    private String sendWithMarker(final String marker, final String statement) {
        // The ';' closes the last line, so that the shell reports a statement left open there
        // instead of reading the marker into it; mongosh's ".break" drops one still open (a block).
        commandWriter.println(StringUtils.stripEnd(statement, null) + ";");
        if ("mongosh".equals(getExecutableName())) {
            commandWriter.println(".break");
        }
        commandWriter.flush();

        try {
            // Gives the shell READ_DELAY_MS (10 ms) to take the statement before the marker line
            // follows; an interrupt restores the thread's flag and the marker is still sent.
            Thread.sleep(READ_DELAY_MS);
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        commandWriter.println(quoteJs(marker));
        commandWriter.flush();

        return marker;
    }

    /**
     * Implemented by subclasses; every call in this class passes the marker that sendWithMarker
     * just sent, together with the output consumer and the cancel check.
     */
    protected abstract ShellOutput runScript(String script, Consumer noOutput, BooleanSupplier cancelled) ;

    /**
     * Subclasses can override the script that turns redirection on; applyRedirect appends the
     * message assignment after it.
     */
    protected String redirectQueriesScript() {
        return "__t3_redirect_queries = true;\n";
    }

    /**
     * With include false the script stays empty and nothing is sent, unless redirection is still
     * on, in which case it is turned off. The message is trimmed and escaped so it stays a single
     * JS string literal.
     */
    private void applyRedirect(final boolean include, final Consumer output, final BooleanSupplier cancelled) {
        synchronized (commandLock) {
            final StringBuilder script = new StringBuilder();

            if (include) {
                //enable redirection with the appropriate message
                script.append(redirectQueriesScript());
                // A null message becomes "", so the assignment always receives a string literal; a
                // message such as say "hi" is sent as "say \"hi\"".
                final String message = StringUtils.trimToEmpty(this.redirectMessage);
                script.append("__t3_query_redirect_not_available_message = \"")
                        .append(StringEscapeUtils.escapeEcmaScript(message)).append("\";\n");
            } else if (queryRedirect) {
                //disable redirection
                script.append("__t3_redirect_queries = false;\n");
            }
            // Recorded even when no script is sent, so the next call compares against this value.
            queryRedirect = include;

            //only update redirection if needed
            if (script.length() > 0) {
                // The script is sent with its own marker, and its output goes to the consumer
                // passed in; executeCommand passes a no-op consumer here.
                runScript(sendWithMarker(newMarker(), script.toString()), output, cancelled);
            }
        }
    }

    /**
     * Expects each entry value to be a list of [text, suggestion] or [text, suggestion, type]
     * lists. For example ["find", "find()", "function"] becomes a CompletionItem with that type,
     * while a two-element list gets type "". A null document leaves the current map unchanged.
     */
    private void updateEnvironment(final Document doc) {
        if (doc == null) {
            return;
        }

        final Map envContent = new HashMap();
        for (final Map.Entry<?, ?> entry : doc.entrySet()) {
            final List<List> readEnv = (List<List>) entry.getValue();
            final List<CompletionItem> list = new ArrayList<>();

            for (final List e : readEnv) {
                final String text = (String) e.get(0);
                final String suggestion = (String) e.get(1);
                String type = "";
                // the type is optional
                if (e.size() > 2) {
                    type = (String) e.get(2);
                }
                list.add(new CompletionItem(text, suggestion, type));
            }
            envContent.put(entry.getKey(), list);
        }
        // The new map is built outside the lock and swapped in at once, so getEnvironment never
        // sees a half-filled map.
        synchronized (stateLock) {
            environment = envContent;
        }
    }

    /**
     * Returns null when JsonParser2 rejects the text; the error and the text are logged instead of
     * thrown.
     */
    protected Collection2 parseDocument(final String json) {
        Collection2 doc = null;
        try {
            doc = parser.parse(json, false);
        } catch (final JsonValidationException e) {
            Logger.error(e, "Unable to parse '" + json + "'.");
        }
        return doc;
    }

    /**
     * Asks the shell helper __t3_getState for status, environment and redirect info in one round
     * trip, for example __t3_getState(true, false, true). It returns the redirect info, or null if
     * that was not requested, if the call was cancelled, or if the reply had no parsable JSON
     * object. The cached status and environment are updated as side effects.
     */
    private ShellQueryInfo fetchState(final boolean fetchStatus, final boolean fetchEnvironment, final boolean includeQueryRedirection, final Consumer output, final BooleanSupplier cancelled) throws ShellException, CollationException {
        final long start = System.currentTimeMillis();

        final StringBuilder script = new StringBuilder();
        script.append("__t3_getState(").append(fetchStatus)
                .append(", ").append(fetchEnvironment)
                .append(", ").append(includeQueryRedirection)
                .append(")\n");

        final ShellOutput result;
        synchronized (commandLock) {
            result = runScript(sendWithMarker(newMarker(), script.toString()), output, cancelled);
        }

        // A cancelled call skips parsing, so the cached status and environment stay as they were.
        if (cancelled != null && cancelled.getAsBoolean()) {
            return null;
        }

        // Only the text from the first '{' to the last '}' is parsed, so other lines printed
        // around the reply are dropped.
        final Collection2 res = parseDocument(extractJson(result.getText()));
        if (res == null) {
            return null;
        }

        ShellQueryInfo queryInfo = null;

        // The status node must hold statusOk, host, db, users, prompt, readPrefMode and
        // readPrefTagSets, each of the type it is cast to here.
        if (fetchStatus) {
            final DocumentNode status = res.getChild("status");
            synchronized (stateLock) {
                shellStatus = new ShellStatus(id,
                        (Boolean) status.getChild("statusOk").getValue(),
                        (String) status.getChild("host").getValue(),
                        (String) status.getChild("db").getValue(),
                        (String) status.getChild("users").getValue(),
                        (String) status.getChild("prompt").getValue(),
                        ReadPreference2.fromString((String) status.getChild("readPrefMode").getValue()),
                        (String) status.getChild("readPrefTagSets").getValue());
            }
        }

        if (fetchEnvironment) {
            final DocumentNode envNode = res.getChild("environment");
            // A missing environment node, or one that is not a Database node, leaves the cached
            // environment unchanged.
            if (envNode instanceof Database) {
                updateEnvironment(DocumentCodec.toDocument((Database) envNode));
            }
        }

        if (includeQueryRedirection) {
            final DocumentNode redirect = res.getChild("redirect");
            if (redirect instanceof Database) {
                queryInfo = ShellQueryInfo.fromDocument(DocumentCodec.toDocument((Database) redirect));
            }
        }

        Logger.info("Update of shell state took " + (System.currentTimeMillis() - start) + "ms");
        return queryInfo;
    }

    /**
     * Cuts the span from the first '{' to the last '}', so "ok {"a":1} done" gives {"a":1}.
     * Returns null for null input, for text with no '{', and when there is no '}' or it sits at
     * index 0.
     */
    protected String extractJson(final String source) {
        if (source == null) {
            return null;
        }

        final int start = source.indexOf("{");
        final int end = source.lastIndexOf("}");

        if (start < 0 || end <= 0 || end >= source.length()) {
            return null;
        }

        return source.substring(start, end + 1);
    }

    /**
     * Expects the path to be escaped for a JS string already; it is inserted three times, once in
     * load() and twice in the printed messages.
     */
    protected String loadRcScript(final String path) {
        return String.format("if(load(\"%s\")) {print(\"Loaded rc file: '%s'\")} else {print(\"Failed to load rc file: '%s'\")}\n", path, path, path);
    }

    /**
     * Under commandLock this syncs redirection, starts the reader, sends the statement and its
     * marker, waits for the reader, and then refreshes state when asked to.
     */
    private ShellOutput executeCommand(final ShellCommand command, final Consumer output, final BooleanSupplier cancelled) throws ShellException, CollationException {
        Logger.debug("Executing '" + command + "'");
        final long start = System.currentTimeMillis();

        // Redirect and state scripts print to this no-op consumer, so their output never reaches
        // the caller's consumer.
        final Consumer noOutput = _x -> {};

        synchronized (commandLock) {
            final boolean queryRedirection = command.isRedirectQueries();
            if (extensionsLoaded) {
                //ensures redirection is set correctly
                applyRedirect(queryRedirection, noOutput, cancelled);
            }

            final String marker = newMarker();

            // The reader task is submitted before the statement is written, so it is already
            // running on the executor when the shell starts printing; future.get then blocks this
            // thread until runScript returns.
            final Future<ShellOutput> future = executor.submit(() -> runScript(marker, output, cancelled));

            // Send the command followed by the marker.
            sendWithMarker(marker, command.getCommand());

            ShellOutput result;
            try {
                // Both InterruptedException and ExecutionException yield empty text with the
                // cached shellStatus; only the cause of an ExecutionException is logged.
                result = future.get();
            } catch (final InterruptedException e) {
                result = new ShellOutput("", shellStatus);
            } catch (final ExecutionException e) {
                Logger.error(e.getCause());
                result = new ShellOutput("", shellStatus);
            }

            Logger.info("Execution took " + (System.currentTimeMillis() - start) + "ms");

            //check if shell is dead
            if (!running || !extensionsLoaded) {
                return result;
            } else {
                // A cancel that arrived while waiting replaces the output with "Cancelled".
                if (cancelled != null && cancelled.getAsBoolean()) {
                    return new ShellOutput("Cancelled", shellStatus);
                }

                final boolean fetchStatus = command.isFetchShellStatus();
                final boolean fetchEnvironment = command.isFetchShellEnvironment();
                // State is fetched only after initialize has set statusEnabled, and only if the
                // command asked for redirect, status or environment. The new output keeps the text
                // and duration but carries the refreshed status and the redirect info.
                if (statusEnabled && (queryRedirection || fetchStatus || fetchEnvironment)) {
                    final ShellQueryInfo shellQueryInfo = fetchState(fetchStatus, fetchEnvironment, queryRedirection, noOutput, cancelled);
                    result = new ShellOutput(result.getText(), result.getDuration(), shellStatus, shellQueryInfo);
                }

                return result;
            }
        }
    }

    private void setRedirectMessage(final String text) {
        synchronized (commandLock) {
            redirectMessage = text;
        }
    }

    /**
     * Recomputed after each command. With redirection disabled the message is always cleared;
     * otherwise it becomes the host or user change that checkConnectionChange found, or null when
     * nothing changed.
     */
    private void updateRedirectMessage() {
        final String redirectError = checkConnectionChange();
        if (redirectDisabled) {
            setRedirectMessage(null);
        } else {
            setRedirectMessage(redirectError);
        }
    }

    /**
     * Runs the command and reports any exception to the given handler instead of throwing it.
     */
    public ShellOutput runSafely(final ShellCommand command, final Consumer output, final BooleanSupplier cancelled, final TriConsumer onExceptionHandler) {
        try {
            // An overlapping call gets a "Busy" output with the cached status instead of running.
            if (busy) {
                return new ShellOutput("Busy", shellStatus);
            }
            busy = true;
            final ShellOutput result = executeCommand(command, output, cancelled);
            //startup output is not available until the shell has started
            if (startupOutput != null) {
                // checkConnectionChange reads the status inside startupOutput, so calling it
                // before start has finished would dereference null.
                updateRedirectMessage();
            }
            busy = false;
            return result;
        } catch (final Exception e) {
            if (onExceptionHandler != null) {
                onExceptionHandler.accept("Error Executing Shell Command", "Encountered an error when executing shell command:", e);
            }
        } finally {
            busy = false;
        }
        return new ShellOutput("Query execution failed", shellStatus);
    }

    public String checkConnectionChange() {
        final ShellStatus current = getShellStatus();
        final ShellStatus orig = startupOutput.getShellStatus();

        final String origURL = orig.getHost();
        final String currentURL = current.getHost();
        if (!origURL.equals(currentURL)) {
            return "MongoDB host changed from ('" + origURL + "') to ('" + currentURL + "').";
        }

        String currentUser = current.getUsers();
        if (StringUtils.isBlank(currentUser)) {
            currentUser = "<none>";
        }

        final DbUser authedUser = connection.getDbUser();
        String origUser = "<none>";
        if (authedUser != null) {
            origUser = authedUser.getName();
        }

        if (!origUser.equals(currentUser)) {
            return "MongoDB user changed from ('" + origUser + "') to ('" + currentUser + "').";
        }

        return null;
    }

    public boolean isAuthenticated() {
        return connection.getDbUser() != null;
    }

    /**
     * Tunnels are closed one by one, and an IOException is logged while the rest are still closed;
     * the list is then cleared and dropped, so getChildAddresses reports empty.
     */
    protected void closeChildren() {
        if (childShells != null) {
            childShells.forEach(c -> {
                try {
                    c.close();
                } catch (final IOException e) {
                    Logger.warn(e);
                }
            });
            childShells.clear();
            childShells = null;
        }
    }

    /**
     * Returns at once if already stopped, so the onExit hook's stop(false) after an explicit stop
     * does nothing; force chooses destroyForcibly over destroy.
     */
    public void stop(final boolean force) {
        if (!running) {
            return;
        }

        running = false;

        if (force) {
            process.destroyForcibly();
        } else {
            process.destroy();
        }

        closeChildren();
    }

    /**
     * Disables query redirection and clears the redirect message.
     */
    public void disableRedirect() {
        // The flag makes updateRedirectMessage keep clearing the message after later commands
        // until enableRedirect is called.
        redirectDisabled = true;
        setRedirectMessage(null);
    }

    /**
     * Enables query redirection with the given redirect message.
     */
    public void enableRedirect(final String redirectError) {
        // Clearing the flag lets updateRedirectMessage set the message from checkConnectionChange
        // again after the next command.
        redirectDisabled = false;
        setRedirectMessage(redirectError);
    }

    /**
     * No status or environment fetch follows; start uses this to send the utilities script.
     */
    public ShellOutput runSilently(final String statement) {
        return runQuery(statement, false);
    }

    protected void initialize(final ShellOutputBuilder output, final MessageLogger messageLogger) {
        final String initializingShellPhaseText = "Initializing shell";
        messageLogger.logLine(initializingShellPhaseText);

        // Must be set before the run below, or executeCommand would skip the state fetch that
        // fills status and environment; the empty command sends only ";" and the marker.
        statusEnabled = true;
        final ShellOutput status = run(new ShellCommand("", true, true));
        output.appendResult(status);

        messageLogger.logQuietly(initializingShellPhaseText, true, false);
    }

    /**
     * An interrupt ends the pause early and is logged at debug level.
     */
    protected void pause(final long ms) {
        try {
            Thread.sleep(ms);
        } catch (final InterruptedException ie) {
            Logger.debug(ie, "Interrupted during inter read pause.");
        }
    }

    /**
     * IPv6 hosts get brackets so the port separator stays unambiguous: host ::1 with port 27017
     * gives "[::1]:27017", while "db1" gives "db1:27017".
     */
    public static String formatAddress(final ServerAddress addr) {
        String host = addr.getHost();
        final InetSocketAddress inetSocketAddress = addr.getSocketAddress();
        if (inetSocketAddress.getAddress() instanceof Inet6Address) {
            host = "[" + host + "]";
        }
        return host + ":" + addr.getPort();
    }

    /**
     * The order matters: the process and its streams must exist before any run call, the utilities
     * are loaded before connectShell, and startupOutput is set last. A missing status at the end
     * makes start throw with the shell's startup text.
     */
    public void start(final MessageLogger messageLogger) throws Exception {
        List<ServerAddress> servers = null;

        // A preferred server, when the supplier yields one, replaces address resolution with that
        // single host and port.
        if (preferredServer != null) {
            final ConnectOptions preferredSpec = (ConnectOptions) preferredServer.get();
            if (preferredSpec != null) {
                servers = Collections.singletonList(new ServerAddress(preferredSpec.getHost(), preferredSpec.getPort()));
            }
        }

        final MongoConnectionInfo info = new MongoConnectionInfo(connection.getConnectionInfo());

        if (servers == null) {
            servers = info.resolveServerAddresses(null, messageLogger::logLine);
        }

        final String testingConnectionText = "Starting shell";
        messageLogger.logAndFail(testingConnectionText);

        Logger.debug("Starting MongoShellImpl to {0}", StringUtils.join(servers, ","));

        // Checked after logging, so the attempted server list is recorded even when it is empty.
        if (servers.isEmpty()) {
            throw new Exception("No server found");
        }

        // A decrypted key file is needed only for X.509 authentication with a passphrase-protected
        // client certificate.
        final boolean useClientCertPassword = connection.getConnectionInfo().getAuthMechanism().equals(AuthMechanism.X509)
                && connection.getConnectionInfo().isUseClientCertPassword();

        ShellHandle handle = null;
        if (useClientCertPassword) {
            handle = writeDecryptedCertificate(info);
        }

        // If the launch fails, the temporary key file is erased before the error carrying
        // startFailureMessage is thrown.
        try {
            process = connector.launch(info);
        } catch (final IOException e) {
            if (handle != null) {
                handle.close();
            }
            throw new Exception(startFailureMessage());
        }

        if (useClientCertPassword) {
            // Polls every 50 ms until the process has written something to stdout or the 5000 ms
            // budget is used up (at most 100 sleeps). It then closes the handle, which erases and
            // deletes the decrypted key file.
            int delay = 50;
            int limit = 5000;
            while (process.getInputStream().available() == 0 && limit > 0) {
                limit = limit - delay;
                Thread.sleep(delay);
            }
            handle.close();
        }

        messageLogger.logQuietly(testingConnectionText, true, false);

        running = true;
        // Both streams use UTF-8; the writer autoflushes on println and the reader buffers 128 *
        // 1024 = 131072 chars.
        final OutputStreamWriter oswriter = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
        commandWriter = new PrintWriter(oswriter, true);
        final InputStreamReader isreader = new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8);
        outputReader = new BufferedReader(isreader, 128 * 1024);
        // The cached pool runs the runScript reader tasks that executeCommand submits.
        executor = Executors.newCachedThreadPool(BackgroundTask.threadFactory("shell_output_reader"));

        // When the process exits, stop(false) marks the session stopped and closes its tunnels,
        // and the caller's onClose callback is also run.
        process.onExit(() -> stop(false));
        process.onExit(onClose);

        final ShellOutputBuilder output = new ShellOutputBuilder();

        // The value from getKerberosPassword is used as the rc file path, and it is loaded only
        // when isUseSshPassword is set and the path is non-empty.
        final String rcPath = info.getKerberosPassword();

        if (info.isUseSshPassword() && !Strings.isNullOrEmpty(rcPath)) {
            final String text = "Loading mongorc.js file: " + rcPath;
            messageLogger.logAndFail(text);
            Logger.debug("Loading mongorc.js file: {0}", rcPath);

            // The path is JS-escaped before it goes into the load script; this run happens before
            // extensionsLoaded is set, so no state fetch follows it.
            final String loadRcScript = loadRcScript(Escaper.JS.escape(rcPath));
            output.appendResult(run(new ShellCommand(loadRcScript, true)));

            messageLogger.logQuietly(text, true, false);
        }

        final String msg = "Loading " + AppInfo.getName() + " shell extensions";
        messageLogger.logAndFail(msg);
        // extensionsLoaded is set only when the resource could be read; loadExtensions runs either
        // way.
        String extsScript = loadMegaUtils();

        if (extsScript != null) {
            final ShellOutput loadUtils = runSilently(extsScript);
            output.appendResult(loadUtils);
            extensionsLoaded = true;
        }
        loadExtensions();

        messageLogger.logQuietly(msg, true, false);

        connectShell(connection, database, servers, output, messageLogger);

        // From here on, runSafely starts updating the redirect message through
        // checkConnectionChange.
        startupOutput = output.toResult();

        if (startupOutput.getShellStatus() == null) {
            throw new Exception("Could not get status from the shell process.\nPlease check that the configured executable is a valid MongoDB Shell.\n\nThe shell printed the following output during its startup which might help you diagnose the issue:\n\n" + startupOutput.getText());
        }
    }

    protected abstract void loadExtensions();
    protected abstract void connectShell(Connection2 connection, String database, List<ServerAddress> servers, ShellOutputBuilder output, MessageLogger messageLogger) throws SshSessionException;

    /**
     * Reads the subclass's classpath resource as UTF-8; a read failure is logged and gives null,
     * which start treats as having no utilities.
     */
    private String loadMegaUtils() {
        String command = null;
        try {
            command = Resources.toString(Resources.getResource(getUtilsResourcePath()), StandardCharsets.UTF_8);
        } catch (final IOException e) {
            Logger.error(e, "Unable to load mega shell utils.");
        }
        return command;
    }

    protected abstract String getUtilsResourcePath();

    /**
     * Asks the user first and throws if they decline. The decrypted PEM is written to a temp file
     * opened with SYNC, the password is removed from info, and its client cert path is pointed at
     * the temp file so the launched shell reads the decrypted key. The returned handle overwrites
     * the file through TempFileEraser, closes the channel and deletes the file.
     */
    protected ShellHandle writeDecryptedCertificate(final MongoConnectionInfo info) throws Exception {
        confirmPassphrase();

        final char[] passwordChars = info.getSslClientCertPassword().password().toCharArray();

        //the returned handle erases and deletes this file after starting the shell
        final Path tmpFile = Files.createTempFile(TEMP_KEY_PREFIX, TEMP_KEY_SUFFIX);
        final FileChannel file = FileChannel.open(tmpFile, StandardOpenOption.READ,
                StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.SYNC);

        // decrypt client certificate
        String decrypted = null;
        try {
            final Pair parts = ClientCertificates.loadCertificateParts(info.getClientCertPath(), passwordChars);
            decrypted = ClientCertificates.joinPem((List) parts.getFirst(), (List) parts.getSecond());
        } catch (final CertificateException e) {
            throw new Exception("Unable to decrypt client certificate");
        }

        file.write(ByteBuffer.wrap(decrypted.getBytes()));
        info.setSslClientCertPasswordChars(null, false);
        info.setClientCertPath(tmpFile.toString());

        return () -> {
            TempFileEraser.erase(file);
            file.close();
            Files.delete(tmpFile);
        };
    }

    private String passphraseMessage() {
        return "The private key of the client certificate you have chosen is encrypted using a passphrase. " +
                "To start IntelliShell with an encrypted private key, a temporary file must be created containing " +
                "the decrypted private key to pass to the MongoDB Shell. After starting IntelliShell, " +
                AppInfo.getName() + " will immediately overwrite and erase the file.\n\n" +
                "Depending on the type of disk however, this may still leave traces of your decrypted private key on " +
                "disk, even after overwriting and erasing the file.\n\n" +
                "Do you want DataDesk to create a temporary decrypted client certificate to start IntelliShell?";
    }

    /**
     * The attempted command is the launched process's command line, or the configured executable
     * path if no process exists. The settings hint names the preferences or the connection dialog
     * depending on global security options, and the menu name depends on the platform.
     */
    protected String startFailureMessage() {
        return "Warning: " + AppInfo.getName() + " was unable to start the MongoDB Shell executable.\n" +
               "\n" +
               "This is an executable called '" + getExecutableName() + "' on Mac and Linux systems or \n" +
               "'" + getExecutableName() + ".exe' on Windows systems.\n" +
               "\n" +
               "Attempted to execute:\n" +
               (process != null ? Joiner.on(' ').join(process.getCommandLine()) : connector.getConfig().getPath()) + "\n" +
               "\n" +
               "Please review the settings on the 'IntelliShell' page in the " +
               (connection.getConnectionInfo().isUseGlobalSecurityOptions() ?
               "'Preferences...' dialog,\n" +
               "which is accessible from the " + (Platform.isMac() ? "'" + AppInfo.getName() + "' application" : "'Edit'") + " menu.\n" :
               "'Connection Settings' dialog,\n" +
               "which is accessible from the 'Connection Manager'");
    }

    protected abstract String getExecutableName();

    /**
     * The dialog runs on the SWT display thread through syncExec, which blocks until it returns,
     * and the one-element array carries the choice out of the lambda. Only index 0, "Yes", lets
     * start continue; any other result throws.
     */
    protected void confirmPassphrase() throws Exception {
        final int[] result = { -1 };

        Display.getDefault().syncExec(() -> result[0] = Dialogs.openRememberedChoice(Display.getDefault().getActiveShell(), "Client certificate private key is passphrase encrypted",
                passphraseMessage(), SWT.ICON_QUESTION, "intellishell.decrypt_private_key", new String[]{"Yes", "Cancel"},
                1, 1));

        if (result[0] != 0) {
            throw new Exception("Client certificate private key is passphrase encrypted.");
        }

    }
}
