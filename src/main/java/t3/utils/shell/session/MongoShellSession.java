/*
 * Drives a legacy mongo shell process: connectShell builds a JavaScript statement that opens a
 * connection and selects a database, optionally through SSH tunnels, then sets the read
 * preference, authenticates and initializes the session, while runScript reads the process output
 * line by line up to a boundary marker. Text for the user is gathered in a ShellOutputBuilder, and
 * progress is reported through the MessageLogger. Base class state is shared with these methods:
 * childShells holds the tunnels, outputReader and running drive the reading loop, and shellStatus
 * and markerPrefix shape the results. On a failed connection or failed authentication the session
 * is still initialized and is then told to exit.
 */
package t3.utils.shell.session;

import com.google.common.base.Strings;
import com.mongodb.ServerAddress;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import t3.core.DetailHeader;
import app.utils.connman.Connection2;
import app.utils.connman.MessageLogger;
import app.utils.connman.MongoConnectionInfo;
import app.utils.connman.ReadPreference2;
import t3.utils.connman.pool.MongoConnectionResolver;
import t3.utils.js.strings.JsStrings;
import t3.utils.ssh.SshSessionException;
import t3.utils.ssh.SshTunnels;

/**
 * Represents a long-running mongo shell session
 */
public class MongoShellSession extends AbstractShell {
    /**
     * Lines are matched exactly, so a line that differs by any prefix or surrounding whitespace is
     * kept in the output.
     */
    private static final Set<String> ignoredOutputLines =
            Set.of(
                    "Cannot use 'commands' readMode, degrading to 'legacy' mode",
                    "WARNING: No implicit session: Logical Sessions are only supported on server versions 3.6 and greater.");


    public MongoShellSession(
            Connection2 connection, String shellExecutablePath, Runnable initScriptMessage,
            DetailHeader codeIsrObsoleteOutputRedirect,
            Supplier mongoExecutable)
    {
        super(connection, shellExecutablePath, initScriptMessage,
                codeIsrObsoleteOutputRedirect, mongoExecutable);
    }


    @Override
    protected String getExecutableName() {
        return "mongo";
    }

    @Override
    protected String getUtilsResourcePath() {
        return "mega_shell_utils.js";
    }

    @Override
    protected void loadExtensions() {
    }

    @Override
    protected void connectShell(
            Connection2 connection,
            String database, List<ServerAddress> hosts,
            ShellOutputBuilder shellOutputBuilder, MessageLogger messageLogger)
            throws SshSessionException
    {
        // The same message text is logged again through logQuietly once the outcome of the connect
        // is known.
        final String connectLogMessage = "Connecting shell to \"" + connection.getName() + "\"";
        messageLogger.logLine(connectLogMessage);

        MongoConnectionInfo connectionInfo = connection.getConnectionInfo();

        // With SSH, a tunnel is opened to every host and the shell connects through the tunnels.
        if (connectionInfo.isUseSSH()) {
            // Close the existing tunnels if any of them is down.
            if (childShells != null && childShells.stream().anyMatch(sh -> !sh.isOpen())) {
                // The old tunnels are released before the list is rebuilt from scratch.
                closeChildren();
            }

            // A host whose tunnel throws maps to null and is filtered out, so a failure shows only
            // as a shorter list.
            childShells = hosts
                    .stream()
                    .map(hostAndPort -> {
                        try {
                            return SshTunnels.forConnection(connectionInfo).openTunnel(hostAndPort.getHost(), hostAndPort.getPort());
                        } catch (SshSessionException sshException) {
                            return null;
                        }
                    })
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());

            // Comparing sizes detects any failed tunnel; for example, with 3 hosts and 1 failure
            // only 2 tunnels remain, those 2 are closed so they do not stay open, and the
            // exception is thrown.
            if (childShells.size() != hosts.size()) {
                closeChildren();

                // At least one shell tunnel failed
                throw new SshSessionException(
                        "SSH tunnel could not be created to some of the target servers");
            }

            // The host list is replaced by the local ends of the tunnels in the same order, so the
            // connection string points at the tunnels.
            hosts = childShells.stream().map(
                    tunnel -> new ServerAddress(tunnel.getLocalHost(), tunnel.getLocalPort()))
                    .collect(Collectors.toList());
        }

        // A null, empty or whitespace-only database name falls back to "test"; for example, "  "
        // becomes "test".
        String dbName = "test";
        if (!Strings.nullToEmpty(database).trim().isEmpty()) {
            dbName = database;
        }

        StringBuilder uri = new StringBuilder();
        uri.append("db = new Mongo(\"mongodb://");
        uri.append(hosts.stream()
                .map(AbstractShell::formatAddress)
                .collect(Collectors.joining(",")));

        // If connection is not replicated, do not use replicaSet name even if specified.
        if (!Strings.isNullOrEmpty(connectionInfo.getReplicaSetName()) && hosts.size() > 1) {
            if (connectionInfo.isUseSSH()) {
                // Over SSH tunnels the replica set name is not passed; the user is told which features are unavailable.
                shellOutputBuilder.appendText(
                        "[INFO] Connections to replica sets using SSH tunnelling are not fully supported by " +
                                "the MongoDB Shell. Some of the replica set features like \"read preference\" and " +
                                "\"read preference tag sets\" are only available with direct connections.",
                        shellOutputBuilder.outputType
                        );
                // queryRedirect is set only on this path, where a replica set name exists, there
                // are several hosts and SSH is in use.
                queryRedirect = true;
            } else {
                // Only direct connections to more than one host pass the replica set name as a URI
                // option.
                uri.append("/?replicaSet=");
                uri.append(connectionInfo.getReplicaSetName());
            }
        }
        uri.append("\").getDB(\"");
        // The name is escaped because it sits inside a double-quoted JavaScript string.
        uri.append(JsStrings.escape(dbName));
        uri.append("\")");

        ShellOutput connectOutput = run(new ShellCommand(uri.toString(), true));
        String connectText = connectOutput.getText();
        // Success is judged by finding the database name as a whole line of the output: either the
        // entire text, as "test\n", or a line after other text, as "warning\ntest\n".
        String expectedOutput = dbName.replace('\r', '\n');
        boolean connectionMade =
                connectText.equals(expectedOutput + "\n") ||
                        connectText.indexOf("\n" + expectedOutput + "\n") > 0;

        // Either way the connect output reaches the user together with its status.
        if (!connectionMade) {
            shellOutputBuilder.appendResult(connectOutput);
        } else {
            shellOutputBuilder.appendText(connectText, connectOutput.getShellStatus());
        }

        messageLogger.logQuietly(connectLogMessage, connectionMade, false);

        if (connectionMade) {
            // The read preference is only set when there are multiple hosts
            if (hosts.size() > 1) {
                MongoConnectionResolver
                        .readPreference(connectionInfo)
                        .ifPresent(mode -> {
                            StringBuilder setReadPrefUri = new StringBuilder();
                            setReadPrefUri.append("db.getMongo().setReadPref(\"");
                            setReadPrefUri.append(mode.toUriString());
                            setReadPrefUri.append("\"");
                            if (ReadPreference2.PRIMARY != mode) {
                                setReadPrefUri.append(", ");
                                setReadPrefUri.append(connectionInfo.formatReadPreferenceTags());
                            }

                            setReadPrefUri.append(")");
                            ShellOutput readPrefOutput =
                                    run(new ShellCommand(setReadPrefUri.toString(), false));
                            shellOutputBuilder.appendResult(readPrefOutput);
                        })
                ;
            }

            if (connectionInfo.requiresAuthentication()) {
                String authMsg = "Authenticating shell";
                messageLogger.logLine(authMsg);

                // True when a user database is set and differs from the target; the shell then
                // switches to it, authenticates and switches back, so userDB "admin" with dbName
                // "sales" runs use admin, auth, then use sales.
                boolean onlyOneDatabase = connectionInfo.getUserDB() != null
                        && !connectionInfo.getUserDB().equals(dbName);

                if (onlyOneDatabase) {
                    useDatabase(connectionInfo.getUserDB(), false);
                    String authCommand = AuthCommands.getAuthCommand(connectionInfo);
                    // A null output is treated as empty and the text is trimmed before the checks
                    // below.
                    String authOutput = Strings.nullToEmpty(runSilently(authCommand).getText()).trim();

					/*
						A '1' line in the output marks a successful authentication.
					 */
                    boolean authenticated = authOutput.equals("1")
                            || authOutput.startsWith("1\n")
                            || authOutput.indexOf("\n1\n") > 0
                            || authOutput.endsWith("\n1");
                    // The checks accept "1" as the whole output or as its first, a middle or its
                    // last line; "warning\n1" passes through endsWith, while "10" fails every
                    // check.
                    messageLogger.logQuietly(authMsg, authenticated, false);

                    if (authenticated) {
                        // This branch reports with the session's shellStatus, while the branch
                        // below uses the status of the auth output itself.
                        shellOutputBuilder.appendResult(
                                new ShellOutput("authenticated\n", shellStatus));

                        useDatabase(dbName, false);
                        initialize(shellOutputBuilder, messageLogger);
                    } else {
                        // The whole trimmed output is passed as the error text so
                        // buildFailureMessage can match its substrings.
                        final String buildFailureMessage = AuthCommands.buildFailureMessage(connectionInfo, authOutput);

                        shellOutputBuilder.appendResult(
                                new ShellOutput(buildFailureMessage, shellStatus));

                        // As on every failure path, the session is initialized before the exit
                        // command is sent.
                        initialize(shellOutputBuilder, messageLogger);
                        runSilently("exit");
                    }
                } else {
                    String authCommand = AuthCommands.getAuthCommand(connectionInfo);

                    ShellOutput authOutput = runSilently(authCommand);
                    // On this path only an output that is exactly "1" after trimming counts, so
                    // any extra line such as a warning makes it a failure.
                    boolean authenticated =
                            Strings.nullToEmpty(authOutput.getText()).trim().equals("1");
                    messageLogger.logQuietly(authMsg, authenticated, false);
                    ShellStatus currentOutputType = authOutput.getShellStatus();

                    if (authenticated) {
                        shellOutputBuilder.appendResult(new ShellOutput("authenticated\n", currentOutputType));
                        initialize(shellOutputBuilder, messageLogger);
                    } else {
                        // A generic failure text is shown here; buildFailureMessage is used only
                        // on the path above.
                        shellOutputBuilder.appendResult(new ShellOutput("authentication failed, please review connection settings.\n", currentOutputType));
                        initialize(shellOutputBuilder, messageLogger);
                        runSilently("exit");
                    }
                }
            } else {
                initialize(shellOutputBuilder, messageLogger);
            }
        } else {
            // A failed connection is initialized and then told to exit, without any read
            // preference or authentication step.
            initialize(shellOutputBuilder, messageLogger);
            runSilently("exit");
        }
    }

    /**
     * Polls the shell output while running is true, appending each kept line to the result and
     * passing it to the lineListener; the loop ends on the marker, on cancellation or when running
     * turns false, and the runtime covers the whole wait.
     */
    @Override
    protected ShellOutput runScript(
            String endOfOutputMarker, Consumer lineListener,
            BooleanSupplier taskIsCancelled)
    {
        StringBuilder builder = new StringBuilder();
        long startTime = System.currentTimeMillis();

        while (running) {
            try {
                String line = null;
                // readLine is only called when the reader reports data ready, so an idle shell
                // leads to 10 ms pauses and the cancellation check still runs every pass.
                if (outputReader.ready()) {
                    line = outputReader.readLine();
                }

                // Cancellation is checked after the read, so a line read in the same pass is
                // dropped and not appended.
                if (taskIsCancelled != null && taskIsCancelled.getAsBoolean()) {
                    break;
                }

                if (line == null) {
                    // Sleep and wait for more output
                    pause(10);
                } else if (line.equals(endOfOutputMarker) || line.endsWith(" " + endOfOutputMarker)) {
                    // the marker may be prefixed with the shell prompt followed by '> ', or
                    // with the '... ' of a statement left open, so we'll cater for all cases
                    //
                    // found our marker, we're done
                    break;
                } else if (line.startsWith(markerPrefix)) {
                    // A different boundary marker means the output is out of sync.
                    throw new IllegalStateException("Unexpected boundary: '" + line +
                            "', expected '" + endOfOutputMarker + "'");
                } else if (ignoredOutputLines.contains(line)) {
                    // Skip some lines with a message from the shell
                    // that aren't useful to display in the output
                    Logger.debug("Ignored line '" + line + "'.");
                } else {
                    // readLine strips line terminators, so each kept line gets its newline back
                    // before being stored and passed on.
                    String lineAndNewline = line + '\n';
                    builder.append(lineAndNewline);

                    if (lineListener != null) {
                        lineListener.accept(lineAndNewline);
                    }
                }
            } catch (IOException e) {
                // A read error is logged after a 100 ms pause and the loop keeps going while
                // running; the error is not rethrown.
                pause(100);
                Logger.warn(e, "Encountered exception reading shell output.");
            }
        }

        // A null line signals the end of output to the listener after every normal exit from the
        // loop; an unexpected boundary throws before this point, so no null is sent in that case.
        if (lineListener != null) {
            lineListener.accept(null);
        }


        Duration runtime = Duration.ofMillis(System.currentTimeMillis() - startTime);
        return new ShellOutput(builder.toString(), runtime, shellStatus);
    }
}
