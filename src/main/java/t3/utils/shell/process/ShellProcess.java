package t3.utils.shell.process;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import com.mongodb.MongoNamespace;
import com.mongodb.client.MongoDatabase;

import app.utils.TriConsumer;
import app.utils.connman.Connection2;
import app.utils.connman.MessageLogger;
import app.utils.connman.ShellRequest;
import t3.core.ShellDescriptor;
import t3.core.ShellStartException;
import t3.utils.connman.version.SemanticVersion;
import t3.utils.shell.ShellConfig;
import t3.utils.shell.ShellSource;
import t3.utils.shell.session.MongoShellSession;
import t3.utils.shell.session.ShellCommand;
import t3.utils.shell.session.ShellOutput;
import t3.utils.shell.session.ShellQueryInfo;
import t3.utils.shell.session.ShellStatus;
import t3.utils.shellsetup.ShellUnavailableException;

/**
 * A MongoDB Shell executable (mongosh or the legacy mongo shell) that an IntelliShell tab runs as
 * a process: it is started for the tab's connection, runs the tab's inputs and reports where it is
 * connected. Its executable must be installed where the shell config points.
 */
public abstract class ShellProcess extends MongoShellSession {

    private final String title;
    private final ShellDescriptor descriptor;
    private volatile String sessionId;
    private volatile boolean sessionUsed;
    private volatile boolean started;
    private volatile boolean pendingInput;
    private volatile ShellResult startupResult;

    /**
     * Fails when the descriptor's shell executable is not installed.
     */
    protected ShellProcess(Connection2 connection, String title, Runnable onExit, ShellDescriptor descriptor,
            Supplier preferredServer) throws ShellUnavailableException {
        super(connection, null, onExit, descriptor, preferredServer);
        this.title = title;
        this.descriptor = descriptor;
        checkInstalled(descriptor.getConfig());
    }

    private static void checkInstalled(ShellConfig config) throws ShellUnavailableException {
        if (config == null || StringUtils.isBlank(config.getPath())) {
            throw new ShellUnavailableException("No MongoDB Shell is configured. Install mongosh and set its path in the preferences.");
        }
        File executable = new File(config.getPath());
        // a shell on the PATH that was not found there stays a bare command name
        if (!executable.isFile() || (config.getSource() == ShellSource.ON_PATH && !executable.isAbsolute())) {
            throw new ShellUnavailableException("No MongoDB Shell was found at '" + config.getPath()
                    + "'. Install mongosh and set its path in the preferences.");
        }
        if (!executable.canExecute()) {
            throw new ShellUnavailableException("The MongoDB Shell at '" + config.getPath() + "' cannot be executed.");
        }
    }

    public String getTitle() {
        return title;
    }

    public ShellDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * Starts the shell and connects it, telling the request each step; throws when it cannot be
     * started or connected.
     */
    public void send(ShellRequest request) throws Exception {
        if (request.isCancelled()) {
            return;
        }
        sessionId = UUID.randomUUID().toString();
        sessionUsed = false;
        try {
            start(new RequestLogger(request));
        } catch (Exception e) {
            Logger.warn(e, "Shell '{0}' could not be started", title);
            stop(true);
            throw new ShellStartException(e.getMessage(), e);
        }
        ShellOutput startup = getStartupOutput();
        startupResult = toResult(startup);
        started = true;
        request.update("Shell started", true, false);
    }

    /** Runs one input and returns what the shell printed; output lines also go to the consumer as they come. */
    public ShellResult execute(ShellInput input, Consumer output, BooleanSupplier cancelled,
            TriConsumer<String, String, Throwable> onError) {
        pendingInput = false;
        sessionUsed = true;
        ShellOutput out = runSafely(new ShellCommand(input.getText(), true, true), output, cancelled, onError);
        return toResult(out);
    }

    private ShellResult toResult(ShellOutput out) {
        if (out == null) {
            return new ShellResult("", null, null, null, getShellStatus());
        }
        MongoNamespace namespace = null;
        MongoDatabase database = null;
        ShellQueryInfo info = out.getQueryInfo();
        if (info != null && StringUtils.isNotBlank(info.getDatabase())) {
            database = connection.getDatabase(info.getDatabase());
            if (StringUtils.isNotBlank(info.getCollection())) {
                namespace = new MongoNamespace(info.getDatabase(), info.getCollection());
            }
        }
        return new ShellResult(out.getText(), out.getDuration(), namespace, database, out.getShellStatus());
    }

    /** Writes text to the shell's input as typed, to be read by the statement waiting for it. */
    public void write(String text, boolean newLine) {
        if (commandWriter == null || !isRunning()) {
            return;
        }
        if (newLine) {
            commandWriter.println(text);
        } else {
            commandWriter.print(text);
        }
        commandWriter.flush();
        pendingInput = true;
    }

    /** Whether input written with write has not been followed by a statement yet. */
    public boolean hasPendingInput() {
        return pendingInput;
    }

    /** Whether the shell is running and reported its state when it started. */
    public boolean isReady() {
        ShellOutput startup = getStartupOutput();
        return isRunning() && startup != null && startup.getShellStatus() != null;
    }

    /** Whether no start of this shell has completed yet. */
    public boolean isFirstRun() {
        return !started;
    }

    /** The output of the shell's start, shown at the top of its output view. */
    public ShellResult getResult() {
        ShellResult result = startupResult;
        return result != null ? result : new ShellResult("", null, null, null, null);
    }

    /** The id of the shell's current session, new with each start. */
    public String getSessionId() {
        return sessionId;
    }

    /** Whether an input already ran in the current session. */
    public boolean hasSession() {
        return sessionUsed;
    }

    /** Where the shell is connected, as it last reported, else as the connection names it. */
    public ShellHost getCurrentContext() {
        ShellStatus status = getShellStatus();
        if (status != null && status.getHost() != null) {
            String role = status.getReadPreference() != null ? status.getReadPreference().toString() : "PRIMARY";
            return new ShellHost(status.getHost(), role, status.getDatabase());
        }
        String hosts = connection.getServers().stream()
                .map(server -> server.getHost() + ":" + server.getPort())
                .collect(Collectors.joining(","));
        return new ShellHost(hosts, "PRIMARY", database);
    }

    /** Ends the shell process, forcibly when asked, and the threads that read its output. */
    public void dispose(boolean force) {
        stop(force);
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    /** Tells a shell request the steps of the start. */
    private static final class RequestLogger implements MessageLogger {
        private final ShellRequest request;

        RequestLogger(ShellRequest request) {
            this.request = request;
        }

        @Override
        public String getName() {
            return request.getState();
        }

        @Override
        public void logLine(String message) {
            request.update(message, false, false);
        }

        @Override
        public void flush() {
            // each step is told to the request as it is logged
        }

        @Override
        public void log(String message, boolean success, Throwable error, boolean trackStatus) {
            request.update(message, true, error != null);
        }
    }
}
