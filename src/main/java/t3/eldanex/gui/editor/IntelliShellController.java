/*
 * Ties one editor view to a shell process: it launches the process for the view's connection, runs
 * typed commands and queries on a single-thread executor, and hands the collected results back to
 * the view. Commands enter through executeCommand. A few built-in words are handled locally; the
 * rest go out as raw input, as pending statements for the view, or through buildStatements and
 * executeStatements, which split them into ShellInput chunks and run them in one FutureTask. The
 * fields shellProcess, executor and queryFuture are shared between the UI thread and worker
 * threads, and launchShell must set them before startShell or executeStatements can work.
 * disposeShell tears all three down, and restartWith chains dispose, launch and start while the
 * starting flag keeps isShellReady false.
 */
package t3.eldanex.gui.editor;

import com.google.common.base.Strings;

import java.io.File;
import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.misc.Interval;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.pmw.tinylog.Logger;

import t3.core.ShellDescriptor;
import t3.core.ShellStartException;
import t3.eldanex.gui.model.ScriptUnit;
import app.utils.BackgroundTask;
import app.utils.CompletionItem;
import app.utils.FeatureFlags;
import t3.utils.telemetry.Telemetry;
import app.utils.connman.ClusterType;
import app.utils.connman.Connection2;
import app.utils.connman.ProgressIndicator;
import app.utils.connman.ShellRequest;
import t3.utils.connman.members.ReplicaSetMember;
import t3.utils.display.DisplayUtils;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.jsoneditor.JsonValidationException;
import t3.utils.query.model.ParsedQuery;
import app.utils.uuid.AppSettings;
import t3.utils.shell.command.parse.ShellCommand;
import t3.utils.shell.context.ShellContext;
import t3.utils.shell.parse.model.QueryModel;
import t3.utils.shell.parse.model.QueryNode;
import t3.utils.shell.command.parse.Statement;
import t3.utils.shell.command.parse.StatementParser;
import t3.utils.shell.command.result.ArchiveSourcePage;
import t3.utils.shell.command.result.SectionFactory;
import t3.utils.shell.command.result.ShellMessage;
import t3.utils.shell.command.result.StatusSection;
import t3.utils.parser.IfStmtContext;
import t3.utils.shell.process.IntelliShell;
import t3.utils.shell.process.MongoShell;
import t3.utils.shell.process.ShellHost;
import t3.utils.shell.process.ShellInput;
import t3.utils.shell.process.ShellProcess;
import t3.utils.shell.process.ShellResult;
import t3.utils.mongo.operators.CompletionProvider;
import t3.utils.shell.process.completion.CompletionSupport;
import t3.utils.shell.ShellConfig;
import t3.utils.shellsetup.ShellUnavailableException;
import t3.utils.typescript.TypeScriptEngine;

@SuppressWarnings({"rawtypes", "unused"})
public class IntelliShellController {

  // Read once when the class loads, so later flag changes affect no controller; while it is true,
  // the t3edit and t3run commands and their completion hints are unavailable.
  private static final boolean multiScriptDisabled = !FeatureFlags.INTELLISHELL_MULTI_SCRIPT_MODE.isEnabled();

  final ShellView shellView;

  private String title;
  // Handed unchanged to every shell process that launchShell creates.
  private final Supplier sessionSupplier;
  // When true, buildStatements gives each statement that canCompleteStatement accepts its own
  // separate ShellInput. Comes from the connection's primary-only setting, either at construction
  // or on the first connection-change callback.
  boolean replicaPrimary;
  // Config of the last descriptor launchShell resolved; a launch that resolves none leaves the
  // previous value in place.
  private ShellConfig lastResult;
  ShellProcess shellProcess;
  // Volatile because the background start task and restartWith write it while the UI thread reads
  // it through isShellReady.
  private volatile boolean starting;
  // Set by cancelQueryThen and cleared only at the start of each startShell run.
  private volatile boolean interrupted;
  private ExecutorService executor;
  // Future of the most recent executeStatements batch; the worker itself reads this field to
  // detect cancellation.
  private Future queryFuture;
  private CompletionSupport completionProvider;
  private CompletionProvider hintProvider;
  private CompletionProvider helperProvider;
  private final IpcHandler ipcHandler = new IpcHandler(this);
  private boolean cacheEnabled;
  private boolean queryAssistEnabled;
  // Only the first executed input passes true to ipcHandler.setup, and only if the process has no
  // session yet; the flag is cleared after that first input and never set again.
  private boolean firstQuery = true;
  public ProgressIndicator runningIndicator;
  private boolean embedded;
  private ScriptUnit selectedCommand;
  private Runnable completionCallback;
  // Connection listener registered by launchShell, removed by unregisterOnClose.
  private Runnable disposeAction;

  // Wires the controller to its view; the shell itself is neither launched nor started here.
  public IntelliShellController(final ShellView shellView, final String title, final Supplier sessionSupplier,
      final boolean embedded) {
    this.shellView = shellView;
    this.title = title;
    this.sessionSupplier = sessionSupplier;
    this.embedded = embedded;

    // Without a connection yet, replicaPrimary keeps its default false until the view reports a
    // connection change.
    if (this.shellView.getConnection() == null) {
      this.shellView.onConnectionChanged(connection -> setReplicaPrimary(connection.getSettings().isPrimaryOnly()));
    } else {
      this.replicaPrimary = this.shellView.getConnection().getSettings().isPrimaryOnly();
    }
    // Disposing the view also tears down the process, the executor and any running batch, so none
    // of them outlive it.
    this.shellView.addDisposeListener(event -> {
      disposeShell();
      if (hintProvider != null) {
        hintProvider.dispose();
      }
    });
    // Both options are read from settings only once; the setters below write changes back as well
    // as updating the fields.
    this.cacheEnabled = AppSettings.getInstance().getIntelliShellOptions().isCacheEnabled();
    this.queryAssistEnabled = AppSettings.getInstance().getIntelliShellOptions().isQueryAssistByDefault();
  }

  public static int getDefaultLimit() {
    // A fixed value that does not depend on any settings.
    return 10;
  }

  public boolean isSingleScriptMode() {
    return multiScriptDisabled;
  }

  public ShellView getShellView() {
    return shellView;
  }

  public boolean isReplicaPrimary() {
    return replicaPrimary;
  }

  public void setReplicaPrimary(final boolean replicaPrimary) {
    this.replicaPrimary = replicaPrimary;
    this.shellView.refreshStatus();
  }

  public boolean isCacheEnabled() {
    return cacheEnabled;
  }

  public void setCacheEnabled(boolean enabled) {
    cacheEnabled = enabled;
    AppSettings.getInstance().getIntelliShellOptions().setPinTabsByDefault(enabled, true);
  }

  public boolean isQueryAssistEnabled() {
    return queryAssistEnabled;
  }

  public void setQueryAssistEnabled(final boolean enabled) {
    queryAssistEnabled = enabled;
    AppSettings.getInstance().getIntelliShellOptions().setQueryAssistByDefault(enabled, true);
  }

  public boolean isAutoSuggestEnabled() {
    // Read live from settings on each call instead of being cached in a field like the other
    // options.
    return AppSettings.getInstance().getIntelliShellOptions().getAutoActivationStatus();
  }

  public boolean isWarmingUp() {
    // Stays true until the shared TypeScript engine reports ready; startShell shows and hides the
    // matching indicator.
    return !TypeScriptEngine.getInstance().isReady();
  }

  /**
   * The script has unsaved changes when its current text is not among the saved scripts.
   */
  public boolean isDirty() {
    final ServerTarget current = shellView.getCurrent();
    return current != null && !shellView.isStored(current);
  }

  /**
   * Suggestions are offered for a parsed statement while the shell that supplies them runs.
   */
  boolean accepts(final QueryNode node) {
    return node != null && node.getExpression() != null && isShellReady();
  }

  public void newScript() {
    // An empty name with show set to true opens a new, visible script.
    openNamedFile("", true);
  }

  public void openNamedFile(final String name, final boolean show) {
    final ScriptFile doc = shellView.openScript(name, show);
    // Selection uses the name of the document returned by the view, not the requested name.
    shellView.selectScript(doc.getName());
  }

  // Only stores the callback; it runs when runCompletionCallback is called, and again on each
  // further call.
  public void openCommandWithCallback(final ScriptUnit command, final Runnable runnable) {
    this.selectedCommand = command;
    this.completionCallback = runnable;
    final ScriptFile doc = shellView.openScript(command.getScript(), false);
    shellView.selectScript(doc.getName());
  }

  public void runCompletionCallback() {
    if (null != this.completionCallback) {
      this.completionCallback.run();
    }
  }

  //region editors
  public boolean isWritable() {
    // Each editor getter in this region falls back to false or null when the view has no query
    // editor.
    final QueryEditorPanel editor = shellView.getQueryEditor();
    return editor != null ? editor.isWritable() : false;
  }

  public String getStatusText() {
    final QueryEditorPanel editor = shellView.getQueryEditor();
    return editor != null ? editor.getStatusText() : null;
  }

  public boolean isRunning() {
    final QueryEditorPanel editor = shellView.getQueryEditor();
    return editor != null ? editor.isRunning() : false;
  }

  public String getStatusMessage() {
    final QueryEditorPanel editor = shellView.getQueryEditor();
    return editor != null ? editor.getStatusMessage() : null;
  }

  public boolean isCancelable() {
    final QueryEditorPanel editor = shellView.getQueryEditor();
    return editor != null ? editor.isCancelable() : false;
  }

  public String getTooltip() {
    final QueryEditorPanel editor = shellView.getQueryEditor();
    return editor != null ? editor.getTooltip() : null;
  }
  //endregion editors

  public void resetView() {
    shellView.resetView();
  }

  void openEmptyShell() {
    openNamedFile("", false);
  }

  // Returns the opened script's name, or null after showing an error dialog when reading fails;
  // openScriptCommand relies on that null to print its failure line.
  public String openScriptFile(final File file) {
    String name = null;
    try {
      final ScriptFile doc = shellView.openFile(file, true);
      shellView.selectScript(doc.getName());
      name = doc.getName();
    } catch (IOException ioe) {
      shellView.showError("Error Opening File", "Could not open file '" + file.getPath() + "'", ioe);
    }
    return name;
  }

  //region state getters
  Connection2 getConnection() {
    return shellView.getConnection();
  }

  ShellConfig getLastResult() {
    return lastResult;
  }

  ShellHost getCurrentContext() {
    // Null before the first launch and after disposeShell.
    if (shellProcess == null) {
      return null;
    }
    return shellProcess.getCurrentContext();
  }

  String getCurrentContextText() {
    if (shellProcess == null) {
      return "";
    }
    // Assumes a launched process always has a current context.
    return shellProcess.getCurrentContext().getLabel();
  }

  // Builds one label for a host, with a replica-set prefix or host list plus a role tag, falling
  // back to the connection name. Trace: hosts "rs0/a:1,b:2" on replica set rs0 gives label "rs0"
  // and hosts [a:1, b:2]; two hosts on a non-standalone connection append the host's role, e.g.
  // "rs0 [SECONDARY]". A single host "a:1" matching a primary member gives "a:1 [PRIMARY]".
  // Requires a launched shellProcess, because aliases come from it.
  String formatHostLabel(final ShellHost host) {
    final StringBuilder label = new StringBuilder();
    final Connection2 connection = getConnection();
    // nullToEmpty lets a host without a hosts string fall through to the connection's display
    // name.
    String hostLabel = Strings.nullToEmpty(host.getHosts());
    if (connection.isReplicaSet()) {
      final String replicaSetName = connection.getSettings().getReplicaSetName();
      if (hostLabel.startsWith(replicaSetName + "/")) {
        label.append(connection.getSettings().getReplicaSetName());
        hostLabel = hostLabel.replace(replicaSetName + "/", "");
      }
    }
    // Aliases map raw addresses to display names; addresses without an alias are kept as they are.
    final Optional<Map<String, String>> aliases = shellProcess.getChildAddresses();
    // Empty pieces are dropped, so "a:1," or an empty string produce no blank entries.
    final List<String> hostList = Arrays.stream(hostLabel.split(","))
        .filter(hst -> !hst.isEmpty())
        .map(hst -> {
          if (aliases.isPresent()) {
            return aliases.get().getOrDefault(hst, hst);
          }
          return hst;
        }).collect(Collectors.toList());

    // The joined host list is used only when no replica-set name went into the label.
    if (label.length() == 0) {
      label.append(StringUtils.join(hostList, ","));
    }

    // Standalone connections never get a role tag.
    if (label.length() > 0 && connection.getSettings().getConnectionType() != ClusterType.STANDALONE) {
      // A single host's role comes from the member whose host:port equals it; when none matches,
      // nothing is appended.
      if (hostList.size() == 1) {
        connection.getReplicaSetMembers().stream().filter(m ->
            hostList.get(0).equals(String.format("%s:%s", m.getHost(), m.getPort()))
                && m instanceof ReplicaSetMember).findFirst().ifPresent(server -> {
          final ReplicaSetMember rsm = (ReplicaSetMember) server;
          label.append(" [");
          label.append(rsm.getMember().isPrimary() ? "PRIMARY" : "SECONDARY");
          label.append("]");
        });
      } else {
        label.append(" [");
        label.append(host.getRole());
        label.append("]");
      }
    }
    // Reached only when neither a replica-set name nor any host was found.
    if (label.length() == 0) {
      label.append(connection.getDisplayName());
    }
    return label.toString();
  }

  // Same prefix stripping and aliasing as formatHostLabel, but yields one entry per host and tags
  // it whatever the connection type. Example: "rs0/a:1,b:2" where only a:1 matches a member, and
  // that member is primary, gives ["a:1 [PRIMARY]", "b:2"]. Matching compares the text after
  // aliasing.
  List listHostLabels(final ShellHost host) {
    final Connection2 connection = getConnection();
    String hostLabel = Strings.nullToEmpty(host.getHosts());
    if (connection.isReplicaSet()) {
      final String replicaSetName = connection.getSettings().getReplicaSetName();
      if (hostLabel.startsWith(replicaSetName + "/")) {
        hostLabel = hostLabel.replace(replicaSetName + "/", "");
      }
    }
    final Optional<Map<String, String>> aliases = shellProcess.getChildAddresses();
    final List<String> hostList = Arrays.stream(hostLabel.split(","))
        .filter(hst -> !hst.isEmpty())
        .map(hst -> {
          if (aliases.isPresent()) {
            return aliases.get().getOrDefault(hst, hst);
          }
          return hst;
        }).collect(Collectors.toList());

    for (int i = 0; i < hostList.size(); i++) {
      final String hst = hostList.get(i);
      StringBuilder label = new StringBuilder();
      label.append(hst);
      connection.getReplicaSetMembers().stream().filter(m ->
          hst.equals(String.format("%s:%s", m.getHost(), m.getPort()))
              && m instanceof ReplicaSetMember).findFirst().ifPresent(server -> {
        final ReplicaSetMember rsm = (ReplicaSetMember) server;
        label.append(" [");
        label.append(rsm.getMember().isPrimary() ? "PRIMARY" : "SECONDARY");
        label.append("]");
      });
      hostList.set(i, label.toString());
    }

    return hostList;
  }

  boolean isQueryRunning() {
    // No batch submitted yet counts as not running.
    if (queryFuture == null) {
      return false;
    } else {
      return !queryFuture.isDone() && !queryFuture.isCancelled();
    }
  }

  boolean isIdle() {
    // Idle means a ready, not-starting process and no running batch; submitRawCommand and
    // runCommandQuietly throw when this is false.
    return isShellReady() && !isQueryRunning();
  }

  boolean isBusy() {
    return !isIdle();
  }

  boolean isShellReady() {
    if (shellProcess == null) {
      return false;
    }
    // The starting flag overrides process readiness, so commands are refused while a restart is in
    // progress.
    return shellProcess.isReady() && !isStarting();
  }

  boolean isStarting() {
    return starting;
  }

  ShellResult getShellDescriptor() {
    if (shellProcess == null) {
      return null;
    }
    return shellProcess.getResult();
  }

  Supplier getSessionSupplier() {
    return sessionSupplier;
  }
  //endregion state getters

  //region UI Bindings
  public String getTitle() {
    return title;
  }

  public void setTitle(final String title) {
    this.title = title;
  }

  //region process control
  void startShellQuietly(final ShellConfig config) {
    try {
      launchShell(config);
    } catch (ShellStartException | ShellUnavailableException e) {
      /* ignored */
    }
  }
  //endregion process control

  //region callbacks
  boolean containsScript(final String path, final boolean global) {
    return shellView.hasScript(path, global);
  }

  boolean setLocked(final boolean locked) {
    return shellView.setLocked(locked);
  }

  void refreshView() {
    shellView.refreshViewState();
  }

  void flushOutput() {
    shellView.flushOutput();
  }

  void refreshMenus() {
    shellView.refreshMenus();
  }
  //endregion callbacks
  //endregion UI Bindings

  //region completion providers
  CompletionSupport getCompletionProvider() {
    return completionProvider;
  }

  CompletionProvider getHintProvider() {
    return hintProvider;
  }

  CompletionProvider getHelperProvider() {
    return helperProvider;
  }
  //endregion completion providers

  //region command handling
  void executeCommand(final ShellCommand command, final boolean record)
      throws IllegalStateException {
    if (!isShellReady()) {
      shellView.showError("Shell is not ready", "Cannot run commands because the shell is not running.", null);
      return;
    }
    if (isQueryRunning()) {
      shellView.showError("Shell is Busy", "Cannot run commands because the shell is busy.", null);
      return;
    }
    if ("cls".equals(command.getText())) {
      runClearCommand();
    } else if ("intellishell".equals(command.getText())) {
      runIntelliShellCommand();
    } else if ("manatee".equals(command.getText())) {
      runManateeCommand();
    } else if (!isSingleScriptMode() && command.getText().startsWith("t3edit ")) {
      openScriptCommand(stripCommandPrefix(command.getText(), "t3edit"));
    } else if (!isSingleScriptMode() && command.getText().startsWith("t3run ")) {
      runScriptCommand(stripCommandPrefix(command.getText(), "t3run"), record);
    } else {
      routeCommand(command, record);
    }
  }

  private String stripCommandPrefix(final String commandText, final String prefix) {
    // Cuts the prefix by length, then trims; "t3run  x.js " yields "x.js".
    return commandText.substring(prefix.length()).trim();
  }

  // Same two guards as executeCommand, but the command goes to the view unchanged instead of being
  // handled here.
  void dispatchCommand(final ShellCommand command, final boolean record) {
    if (!isShellReady()) {
      shellView.showError(
          "Shell is not ready", "Cannot execute commands because the shell is not running.", null);
      return;
    }
    if (isQueryRunning()) {
      shellView.showError("Shell is Busy", "Cannot execute commands because the shell is busy.", null);
      return;
    }
    shellView.executeShellCommand(command, record);
  }

  void runScriptByName(final String name) {
    // Escaping before quoting lets unquote restore names that contain quotes or backslashes: a"b
    // becomes t3run "a\"b".
    final ShellCommand command =
        new ShellCommand("t3run \"" + StringEscapeUtils.escapeEcmaScript(name) + "\"");
    dispatchCommand(command, true);
  }

  // Client commands are recorded in history and sent as raw text. Other commands with pending
  // statements go to the view unrecorded. Commands without pending statements are recorded and
  // built into inputs here. The view is refreshed only when record is true.
  private void routeCommand(final ShellCommand command, final boolean record) {
    if (ShellCommand.isClientCommand(command.getText())) {
      EditorHistoryStore.getInstance().record(new ServerTarget(command.getText(), Instant.now()));
      if (record) {
        refreshView();
      }
      submitRawCommand(command.getText());
    } else {
      final List<Statement> statements = command.getPendingStatements();
      if (!statements.isEmpty()) {
        submitStatements(statements);
      } else {
        EditorHistoryStore.getInstance().record(new ServerTarget(command.getText(), Instant.now()));
        if (record) {
          refreshView();
        }
        runCommandQuietly(command);
      }
    }
  }

  void writeInput(final String input) {
    // Silently does nothing before a launch or after dispose.
    if (shellProcess == null) {
      return;
    }
    shellProcess.write(input, true);
  }

  boolean hasPendingInput() {
    if (shellProcess == null) {
      return false;
    }
    return shellProcess.hasPendingInput();
  }

  boolean canCompleteStatement(final Statement statement) {
    // Requires a launched shellProcess for its environment.
    return CompletionChecks.canComplete(completionProvider, shellProcess.getEnvironment(), statement);
  }

  void submitStatements(final List<Statement> statements) {
    shellView.sendStatements(statements);
  }

  // Returns null for a null statement or an unparseable context; otherwise the parser's result is
  // cast to ParsedQuery.
  ParsedQuery createStatementCommand(final Statement statement) throws JsonValidationException {
    if (statement == null) {
      return null;
    }
    final IfStmtContext ctx = statement.getContext();
    final StatementParser parser = new StatementParser();
    ParsedQuery cmd = null;
    if (StatementParser.isParseable(ctx)) {
      cmd = (ParsedQuery) parser
          .forContext(ctx)
          .create();
    }
    return cmd;
  }
  ParsedQuery parseQuery(final QueryNode node) throws JsonValidationException {
    // Same null-or-unparseable rule as createStatementCommand, applied to the node's expression.
    if (node == null || !StatementParser.isParseable(node.getExpression())) {
      return null;
    }
    return (ParsedQuery) new StatementParser().forContext(node.getExpression()).create();
  }

  // Runs the statements of the query as one prompt command; the text of each comes from its
  // place in the source, so comments and spacing inside a statement are kept.
  void executeQuery(final QueryModel query, final boolean clearResults) {
    // An empty query returns before anything else, so the output is not cleared.
    if (query == null || query.getStatements().isEmpty()) {
      return;
    }
    final StringBuilder text = new StringBuilder();
    for (final QueryNode node : query.getStatements()) {
      final IfStmtContext ctx = node.getExpression();
      if (text.length() > 0) {
        text.append('\n');
      }
      // The interval runs from the first token's start to the last token's stop in the original
      // input, so the text is exactly as typed.
      text.append(ctx.getStart().getInputStream()
          .getText(Interval.of(ctx.getStart().getStartIndex(), ctx.getStop().getStopIndex())));
    }
    // Clearing happens before executeCommand checks readiness, so the output is cleared even when
    // the shell then refuses the command.
    if (clearResults) {
      clearOutputView();
    }
    executeCommand(new ShellCommand(text.toString()), true);
  }
  //endregion command handling

  //region shell commands
  private void runClearCommand() {
    // beginUpdate and endUpdate bracket the view changes into one update.
    shellView.beginUpdate();
    shellView.clearOutput();
    shellView.showOutput();
    shellView.endUpdate();
  }

  private void runIntelliShellCommand() {
    shellView.beginUpdate();
    shellView.enableIntelliShell();
    shellView.endUpdate();
  }

  private void runManateeCommand() {
    shellView.beginUpdate();
    shellView.enableManatee();
    shellView.endUpdate();
  }
  //endregion shell commands

  //region script commands
  private String unquote(final String text) {
    // Strips the quotes only when both ends carry the same quote kind and the text is longer than
    // one character. `"C:\\x.js"` becomes C:\x.js. If unescaping throws, the text is returned
    // still quoted.
    String path = text;
    if (path.length() > 1
        && ((path.startsWith("\"") && path.endsWith("\"")) || (path.startsWith("'") && path.endsWith("'")))) {
      try {
        path = StringEscapeUtils.unescapeEcmaScript(path.substring(1, path.length() - 1));
      } catch (IllegalArgumentException iae) {
        /* ignored */
      }
    }
    return path;
  }

  // Reports through printLine, which runs print() in the shell, rather than through dialogs. Blank
  // paths, missing files and unreadable files are each rejected before opening. Relative paths
  // resolve against the working directory, as File.getAbsolutePath does.
  private void openScriptCommand(final String args) {
    final Consumer<String> consumer = this::printLine;
    final String path = unquote(args);
    if (StringUtils.isBlank(path)) {
      consumer.accept("ERROR: Please specify a script path.");
    } else {
      final File file = new File(path);
      final String absolutePath = file.getAbsolutePath();
      if (!file.exists()) {
        consumer.accept("ERROR: Could not find file '" + absolutePath + "'.");
      } else if (!file.canRead()) {
        consumer.accept("ERROR: Cannot read file '" + absolutePath + "'.");
      } else {
        final String name = openScriptFile(file);
        if (name != null) {
          consumer.accept("Opened script '" + name + "'.");
        } else {
          consumer.accept("ERROR: Failed to open script file '" + absolutePath + "'.");
        }
      }
    }
  }

  // A name that matches a known script uses that script's own invocation; any other name is
  // treated as a path and loaded with load("..."). Unlike routeCommand, nothing is recorded in
  // history here.
  private void runScriptCommand(final String args, final boolean record) {
    final String name = unquote(args);
    final String invocation;
    final ScriptFile script = shellView.findScript(name);
    if (script != null) {
      invocation = script.getInvocation();
    } else {
      invocation = "load(\"" + StringEscapeUtils.escapeEcmaScript(name) + "\")";
    }
    if (record) {
      refreshView();
    }
    final ShellCommand command = ShellCommand.parse(invocation, true);
    final List<Statement> statements = command.getPendingStatements();
    // Pending statements go to the view; otherwise the invocation runs directly on the executor.
    if (!statements.isEmpty()) {
      submitStatements(statements);
    } else {
      runCommandQuietly(command);
    }
  }

  private void printLine(final String message) {
    // Escaping keeps quotes and newlines in the message from breaking the print call; the line
    // goes out as raw input, so it throws while the shell is busy.
    final String command = "print(\"" + StringEscapeUtils.escapeEcmaScript(message) + "\")\n";
    submitRawCommand(command);
  }
  //endregion script commands

  private void submitRawCommand(final String command) throws IllegalStateException {
    if (!isIdle()) {
      throw new IllegalStateException("The shell is busy.");
    }
    // A single input with both flags set to true.
    final List<ShellInput> inputs =
        Collections.singletonList(new ShellInput(command, true, true));
    executeStatements(inputs);
  }

  private void runCommandQuietly(final ShellCommand command) throws IllegalStateException {
    if (!isIdle()) {
      throw new IllegalStateException("The shell is busy.");
    }
    // Logged before the inputs are built or run.
    Telemetry.INSTANCE.logExecutedQueryInIntelliShell(
        "prompt", AppSettings.getInstance().getDefaultDocumentsView().toString());
    final List<ShellInput> inputs = buildStatements(command);
    executeStatements(inputs);
  }

  //region query execution
  public void cancelQueryThen(final Runnable callback) {
    if (queryFuture == null) {
      return;
    }
    synchronized (queryFuture) {
      if (queryFuture.isDone()) {
        return;
      }
      queryFuture.cancel(true);
      interrupted = true;
    }
    callback.run();
  }

  public boolean isInterrupted() {
    return interrupted;
  }
  //endregion

  //region window bindings
  public void unregisterOnClose() {
    // Repeat calls do nothing once the listener is gone.
    if (disposeAction == null) {
      return;
    }
    getConnection().removeListener(disposeAction);
    disposeAction = null;
  }
  //endregion window bindings

  //region statement building
  private List<ShellInput> buildStatements(final ShellCommand command) {
    NoteTreeView current = new NoteTreeView(false);
    final LinkedList<NoteTreeView> tokens = new LinkedList<>(Collections.singletonList(current));
    // Scan through all the fragments
    int curIndex = 0;
    for (final Statement statement : (List<Statement>) command.getStatements()) {
      if (statement.isStandalone() || (isReplicaPrimary() && canCompleteStatement(statement))) {
        current = new NoteTreeView(true);
        if (statement.isStandalone()) {
          tokens.add(curIndex++, current);
        } else {
          tokens.add(current);
        }
        current.items.add(statement);
        current = new NoteTreeView(false);
        tokens.add(current);
      } else {
        current.items.add(statement);
      }
    }
    final String text = command.getText();
    final List<ShellInput> statements = new ArrayList<>();
    for (final NoteTreeView token : tokens) {
      final List<Statement> fragments = token.items;
      if (fragments.isEmpty()) {
        continue;
      }
      final StringBuilder statementText = new StringBuilder();
      // The chunk reports the line of its first statement.
      final int startingLine = fragments.get(0).getLine();
      for (final Statement fragment : fragments) {
        // Each fragment is sliced from the command's own text by its offsets, then formatted with
        // its parse context.
        final String fragmentText = text.substring(fragment.getStart(), fragment.getEnd());
        final IfStmtContext ctx = fragment.getContext();
        if (statementText.length() > 0) {
          statementText.append('\n');
        }
        statementText.append(StatementParser.formatStatement(fragmentText, ctx));
      }
      final String cmd = statementText.toString();
      statements.add(new ShellInput(cmd, startingLine, token.separate, true, !token.separate));
    }

    return statements;
  }

  // Runs every input in order in one FutureTask on the single-thread executor, so batches never
  // overlap. Each input's sections reach the view through syncExec before the next input runs. A
  // result containing "SyntaxError:" cancels the rest of the batch and shows a notice. The tab
  // limit subtracts the result sections already produced, ignoring status, message and archive
  // sections: a maximum of 10 with 3 result sections so far leaves 7. Requires launchShell to have
  // created the executor.
  private void executeStatements(final List<ShellInput> statements) {
    // create the shell output manager
    final OutputCollector collector =
        new OutputCollector(
            shellView.getDisplay(),
            list -> {
              // Results arriving after the view was disposed are dropped.
              if (shellView.isDisposed()) {
                return;
              }
              shellView.showResults(list);
            });
    // The worker thread reads the future through the field for cancellation checks, so the field is
    // set before the task is handed to the executor.
    final FutureTask<List> task =
        new FutureTask<>(
            () -> {
              final List sources = new ArrayList<>();
              for (final ShellInput input : statements) {
                final Consumer callback = collector.createConsumer();
                // The IPC handler is set up again for each input with the process's current
                // session id.
                ipcHandler.setup(shellProcess.getSessionId(), firstQuery && !shellProcess.hasSession());
                firstQuery = false;
                // The supplier lets the process poll the batch future for cancellation while an
                // input runs.
                final ShellResult result = shellProcess.execute(input, callback, () -> queryFuture.isCancelled(),
                    (t, m, e) -> DisplayUtils.runAsync(() -> Dialogs.showError(shellView.getShell(), t, m, e)));
                if (result.getText().contains("SyntaxError:")) {
                  queryFuture.cancel(true);
                  DisplayUtils.runAsync(() ->
                      Dialogs.showInfo(shellView.getShell(),
                          "Query execution interrupted",
                          "A syntax error was detected at the runtime." +
                              " Please consider using a higher shell version or use the syntax supported by your current shell."));
                }
                // Cancellation ends the batch early, but sections already appended stay visible,
                // and endUpdate is still posted.
                if (queryFuture.isCancelled()) {
                  DisplayUtils.asyncExec(shellView, shellView::endUpdate);
                  return null;
                }
                final long sectionCount =
                    sources.stream()
                        .filter(
                            source ->
                                !(source instanceof StatusSection)
                                    && !(source instanceof ShellMessage)
                                    && !(source instanceof ArchiveSourcePage))
                        .count();
                final List progressSources =
                    SectionFactory.createSections(isIntelliShell(), input, result, getConnection(),
                        AppSettings.getInstance().isLimitIntelliShellResultTabs()
                            ? AppSettings.getInstance().getMaxNumOfIntelliShellOutputTabs() - sectionCount
                            : Integer.MAX_VALUE,
                        (message, description) ->
                            DisplayUtils.runAsync(
                                () ->
                                    Dialogs.showInfo(
                                        shellView.getShell(),
                                        message,
                                        description)));
                // syncExec makes the worker wait until the view has appended this input's
                // sections.
                DisplayUtils.syncExec(shellView, () -> {
                  updateRunningIndicator();
                  shellView.appendResults(progressSources);
                });
                DisplayUtils.asyncExec(shellView, shellView::refreshStatus);
                sources.addAll(progressSources);
              }
              DisplayUtils.asyncExec(shellView, shellView::endUpdate);
              return sources;
            });
    queryFuture = task;
    executor.execute(task);

    // This beginUpdate pairs with the endUpdate the worker posts when it finishes or is cancelled.
    shellView.showOutput();
    shellView.beginUpdate();
  }
  //endregion statement building

  //region shell process control
  public void showPanel() {
    shellView.showPanel();
  }

  public void hidePanel() {
    shellView.hidePanel();
  }

  public boolean isEmbedded() {
    return embedded;
  }

  public ScriptUnit getSelectedCommand() {
    return selectedCommand;
  }

  // Resolves a descriptor from the view (config is null when called from restartShell), registers
  // a connection listener that marks the shell inactive, and configures the view. It then builds
  // an IntelliShell when the descriptor asks for one, or else an interactive MongoShell. With no
  // descriptor, or one that is neither, it logs and returns before an executor exists, leaving
  // shellProcess as it was.
  private void launchShell(final ShellConfig config) throws ShellUnavailableException, ShellStartException {
    final Runnable propertyCallback = () -> DisplayUtils.asyncExec(shellView, shellView::showUnavailable);
    final Connection2 connection = getConnection();
    final ShellDescriptor result = shellView.resolveShellDescriptor(config);
    if (result != null) {
      lastResult = result.getConfig();
    }
    disposeAction = () -> DisplayUtils.runLater(() -> shellView.setShellActive(false));
    connection.addListener(disposeAction);
    shellView.bindConnection(connection);

    if (result != null) {
      final boolean authEnabled = connection.getSettings().requiresAuthentication();
      // Singleton descriptors only set interactivity; the others also pass the connection's
      // authentication requirement.
      if (result.isSingleton()) {
        shellView.setInteractive(result.isInteractive());
      } else {
        shellView.configureShell(authEnabled, result.isInteractive());
      }
    }
    shellView.prepareShell();

    if (result != null && result.isIntelliShell()) {
      shellProcess = new IntelliShell(connection, title, propertyCallback, result, sessionSupplier);
      if (result.hasExtraInit()) {
        shellView.showShellBanner();
      }
    } else if (result != null && result.isInteractive()) {
      shellProcess = new MongoShell(connection, title, propertyCallback, result, sessionSupplier);
    } else {
      Logger.error("Unknown shell input. Aborting IntelliShell progress");
      return;
    }
    // One thread means queued batches run strictly one after another in submission order.
    executor =
        Executors.newSingleThreadExecutor(
            runnable -> new BackgroundTask(runnable, "IntelliShellExecutorService"));
  }

  public boolean isIntelliShell() {
    return shellProcess instanceof IntelliShell;
  }

  // The running batch is cancelled first, then the process is disposed and the executor shut down.
  // Nulling the fields makes isShellReady false and lets launchShell build fresh ones.
  private void disposeShell() {
    if (queryFuture != null) {
      queryFuture.cancel(true);
    }
    if (shellProcess != null) {
      shellProcess.dispose(true);
      shellProcess = null;
    }
    if (executor != null) {
      executor.shutdown();
      executor = null;
    }
  }
  //endregion shell process control

  //region Running Indicator
  public void openRunningIndicator() {
    // Cancelling from the indicator goes through confirmCancel rather than stopping the batch
    // directly.
    runningIndicator = new ProgressIndicator(getShellView());
    runningIndicator.setLabel("Running");
    runningIndicator.setCancelAction(sl -> confirmCancel());
  }

  public void updateRunningIndicator() {
    // Called from the worker after each input; it does nothing until openRunningIndicator has run.
    if (runningIndicator == null) {
      return;
    }
    runningIndicator.update("Running", true, false);
    runningIndicator.finish();
  }

  private void confirmCancel() {
    // Only the first button, index 0, discards. Discarding finishes the indicator and then
    // restarts the shell, because the process must be relaunched. The callback runs only while a
    // batch is still running, since cancelQueryThen returns early otherwise.
    if (Dialogs.openRememberedChoice(
        shellView.getShell(),
        "Discard Operation",
        "IntelliShell runs on top of a MongoDB Shell process."
            + " To discard your current operation, the underlying MongoDB Shell process will be terminated and relaunched."
            + "\n\nPlease note that this may not actually cancel the current operation on the server."
            + " Please consider using Acme Console's Current Operations monitor to explicitly kill long-running, discarded operations.",
        3,
        "cancel_warning_intellishell",
        new String[] {"Discard Execution", IDialogConstants.CANCEL_LABEL},
        0,
        1)
        == 0) {
      cancelQueryThen(
          () -> {
            runningIndicator.finish();
            runningIndicator.cancelTask();
            restartShell();
          });
    }
  }
  //endregion

  //region shell startup
  public void startShell(final Runnable callback, final Consumer consumer) {
    final ProgressIndicator progress = new ProgressIndicator(shellView);
    final AtomicBoolean cancelled = new AtomicBoolean(false);
    progress.setCancelAction(
        () -> {
          cancelled.set(true);
          consumer.accept(new AlwaysShowAuthDbListener("IntelliShell was canceled by user"));
        });
    final boolean showOutput = shellView.isOutputVisible();
    final BackgroundTask tsk =
        new BackgroundTask(
            () -> {
              try {
                starting = true;
                interrupted = false;
                // syncExec so the layout is applied before the request is sent.
                DisplayUtils.syncExec(shellView, () -> shellView.applyLayout(showOutput));
                sendRequest(progress);
                if (!TypeScriptEngine.getInstance().isReady()) {
                  shellView.showWarmingUp();
                  // The warming-up notice is hidden by the engine's ready callback, not by this
                  // thread.
                  TypeScriptEngine.getInstance().onReady(shellView::hideWarmingUp);
                }
                completionProvider = new CompletionSupport(shellProcess);
                hintProvider = new CompletionProvider(shellProcess);
                // Adds the shell helper words from intelliShellHints to the hint provider's
                // proposals.
                hintProvider.setExtraProposals(this::intelliShellHints);
                helperProvider = new CompletionProvider(shellProcess);
                // Cleared before the UI task is posted, so isShellReady can already return true
                // when the callback runs.
                starting = false;
                DisplayUtils.asyncExec(
                    shellView,
                        () -> {
                          // Cancellation only suppresses the callback; the layout restore and the
                          // prompts still happen.
                          if (!cancelled.get()) {
                            callback.run();
                          }
                          shellView.restoreLayout(showOutput);
                          if (shellProcess.isFirstRun()) {
                            shellView.showRestartPrompt();
                          }
                          if (!shellProcess.isReady()) {
                            shellView.showUnavailable();
                          }
                        });
              } catch (Exception e) {
                // The returned exception still runs the finally block, which finishes the progress
                // again and refreshes the view.
                progress.finish(progress.getState(), false, e, false);
                progress.finish();
                DisplayUtils.asyncExec(shellView, () -> consumer.accept(e));
                return;
              } finally {
                starting = false;
                progress.finish();
                DisplayUtils.asyncExec(shellView, shellView::refreshViewState);
                if (isSingleScriptMode()) {
                  DisplayUtils.asyncExec(shellView, shellView::hideTabs);
                }
                if (!shellView.isOutputVisible()) {
                  DisplayUtils.asyncExec(shellView, shellView::showOutput);
                }
              }
            },
            "IntelliShellController - Start Shell");
    tsk.start();
  }

  // Built fresh on each call. It always offers cls. In multi-script mode it adds t3edit, t3run and
  // one quoted t3run entry per listed script, escaped the same way as in runScriptByName.
  private List intelliShellHints() {
    final List list = new LinkedList();
    list.add(new CompletionItem("cls ", "shell-helper"));
    if (!isSingleScriptMode()) {
      list.add(new CompletionItem("t3edit ", "shell-helper", "t3edit <path>"));
      list.add(new CompletionItem("t3run ", "shell-helper", "t3run <path>"));

      list.add(new CompletionItem("t3run ", "shell-helper", "t3run <script-name>"));
      list.addAll(
          shellView.listScripts().stream()
              .map(ScriptFile::getName)
              .map(StringEscapeUtils::escapeEcmaScript)
              .map(name -> "t3run \"" + name + "\"")
              .map(command -> new CompletionItem(command, "shell-helper"))
              .collect(Collectors.toList()));
    }
    return list;
  }

  // The progress indicator is what startShell passes as the request.
  private void sendRequest(final ShellRequest request) throws Exception {
    if (shellProcess == null) {
      throw new IllegalArgumentException("No valid shell executable available.");
    }
    shellProcess.send(request);
  }

  void restartShell() {
    // Passes a null config, which launchShell hands to the view's descriptor resolution.
    restartWith(null);
  }

  // starting is set before teardown, so commands are refused throughout. Launch failures clear it
  // and show the unavailable state, with details for a start error or a start-failure notice
  // otherwise. After a successful launch, the start callbacks clear it. A user-cancel marker is
  // ignored, and any other exception is shown as a restart error.
  void restartWith(final ShellConfig config) {
    try {
      starting = true;
      disposeShell();
      launchShell(config);
      startShell(
          () -> starting = false,
          exc -> {
            starting = false;
            if (exc instanceof AlwaysShowAuthDbListener) {
              /* ignored */
            } else if (exc != null) {
              shellView.showError("Error Starting Shell", "Unable to restart shell", exc);
            }
          });
    } catch (ShellStartException sse) {
      starting = false;
      shellView.showUnavailable();
      shellView.showException(sse);
    } catch (ShellUnavailableException sue) {
      starting = false;
      shellView.showUnavailable();
      shellView.showStartFailure();
    }
  }

  void clearOutputView() {
    // Only clears the output, unlike runClearCommand, which also shows the output inside an update
    // bracket.
    shellView.clearOutput();
  }
  //endregion
}
