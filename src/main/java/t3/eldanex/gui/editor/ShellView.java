package t3.eldanex.gui.editor;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;

import app.utils.connman.Connection2;
import app.utils.docsview.CollectionResultsPanel;
import t3.core.ShellDescriptor;
import t3.core.ShellStartException;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.history.gui.save.SaveAction;
import t3.utils.shell.ShellConfig;
import t3.utils.shell.command.parse.ShellCommand;
import t3.utils.shell.command.parse.Statement;
import t3.utils.widgets.tabs.ItemHandler;

/**
 * The IntelliShell view that an {@link IntelliShellController} drives: script tabs with their query
 * editor, the shell output and the panels around them. It keeps the connection, the open scripts,
 * the lock and the update nesting; the concrete view supplies its panels.
 */
public abstract class ShellView extends ItemHandler implements ScriptSession {

    /** The results area below the editor, whose document views follow the shell's busy state. */
    public interface ResultPanel {
        CollectionResultsPanel getControls();
    }

    /** The side panel of script tasks. */
    public interface TaskPanel {
        void closePanel();
    }

    private Connection2 connection;
    private final List<Consumer<Connection2>> connectionListeners = new ArrayList<>();
    private final Map<String, ScriptFile> scripts = new LinkedHashMap<>();
    private boolean locked;
    private int updateDepth;

    protected ShellView(final Composite parent, final int style) {
        super(parent, style);
    }

    //region connection
    public Connection2 getConnection() {
        return connection;
    }

    /** The listener is told each time a connection is bound to the view. */
    public void onConnectionChanged(final Consumer<Connection2> listener) {
        connectionListeners.add(listener);
    }

    public void bindConnection(final Connection2 connection) {
        final boolean changed = this.connection != connection;
        this.connection = connection;
        if (changed && connection != null) {
            new ArrayList<>(connectionListeners).forEach(listener -> listener.accept(connection));
        }
    }

    /** Marks the shell as running or, once its connection is gone, as closed. */
    public abstract void setShellActive(boolean active);
    //endregion

    //region scripts
    /**
     * Opens a script under the given name, or a new untitled one when the name is blank; an open
     * script of that name is reused.
     */
    public ScriptFile openScript(final String name, final boolean show) {
        String scriptName = name;
        if (scriptName == null || scriptName.isBlank()) {
            int index = scripts.size() + 1;
            while (scripts.containsKey("Script " + index)) {
                index++;
            }
            scriptName = "Script " + index;
        }
        ScriptFile script = scripts.get(scriptName);
        if (script == null) {
            // An untitled script runs from a file of its own in the temporary directory.
            script = new ScriptFile(scriptName, new File(System.getProperty("java.io.tmpdir"), scriptName + ".js"));
            scripts.put(scriptName, script);
            showScript(script, "", show);
        }
        return script;
    }

    /** Opens the file as a script named after it; a second file of the same name gets a number. */
    public ScriptFile openFile(final File file, final boolean show) throws IOException {
        final String text = Files.readString(file.toPath());
        String name = file.getName();
        for (int index = 2; scripts.containsKey(name); index++) {
            name = file.getName() + " (" + index + ")";
        }
        final ScriptFile script = new ScriptFile(name, file);
        scripts.put(name, script);
        showScript(script, text, show);
        return script;
    }

    public ScriptFile findScript(final String name) {
        return scripts.get(name);
    }

    /** Whether a script of that name is open; with global set, a script of that file also counts. */
    public boolean hasScript(final String path, final boolean global) {
        if (scripts.containsKey(path)) {
            return true;
        }
        final String invocation = new ScriptFile(path, new File(path)).getInvocation();
        return global && scripts.values().stream().anyMatch(script -> script.getInvocation().equals(invocation));
    }

    public List<ScriptFile> listScripts() {
        return new ArrayList<>(scripts.values());
    }

    public void selectScript(final String name) {
        final ScriptFile script = scripts.get(name);
        if (script != null) {
            activateScript(script);
        }
    }

    /** Shows a newly opened script with its text in a tab of its own. */
    protected abstract void showScript(ScriptFile script, String text, boolean show);

    /** Brings the tab of an open script to the front. */
    protected abstract void activateScript(ScriptFile script);

    public abstract void openScript(ServerTarget target, boolean show);

    public abstract void openSavedScripts();

    /** Opens the history of the scripts run in this view. */
    public abstract void openScriptHistory();

    public abstract boolean save(ServerTarget target, boolean rename, SaveAction action);

    public abstract boolean saveOver(ServerTarget loaded, ServerTarget current, SaveAction action);
    //endregion

    //region updates and state
    /**
     * Updates nest; the view refreshes its state once the outermost one ends. Its drawing stays on:
     * a running statement's update lasts until it ends, and GTK takes no clicks on a view that does
     * not redraw, the running indicator's cancel item too.
     */
    public void beginUpdate() {
        updateDepth++;
    }

    public void endUpdate() {
        if (updateDepth == 0) {
            return;
        }
        if (--updateDepth == 0 && !isDisposed()) {
            refreshViewState();
        }
    }

    /**
     * Locks or unlocks the editing of scripts while the shell runs them.
     *
     * @return whether the lock state changed
     */
    public boolean setLocked(final boolean locked) {
        if (this.locked == locked) {
            return false;
        }
        this.locked = locked;
        final QueryEditorPanel editor = getQueryEditor();
        if (editor != null) {
            editor.getEditor().setEditableState(!locked);
        }
        refreshMenus();
        return true;
    }

    //endregion

    //region messages
    /** Shows an error; the cause is added as details when it is a throwable. */
    public void showError(final String title, final String message, final Object cause) {
        if (cause instanceof Throwable throwable) {
            Dialogs.showError(getShell(), title, message, throwable);
        } else {
            Dialogs.showError(getShell(), title, message);
        }
    }

    public void showException(final ShellStartException exception) {
        Dialogs.showError(getShell(), "Unable to start shell", exception);
    }
    //endregion

    //region panels supplied by the concrete view
    public abstract QueryEditorPanel getQueryEditor();

    public abstract ResultPanel getResultPanel();

    public abstract TaskPanel getTaskPanel();

    public abstract Composite getToolBarHost();

    public abstract void addToolItems(ToolBar toolBar);

    public abstract ShellDescriptor resolveShellDescriptor(ShellConfig config);

    public abstract void setInteractive(boolean interactive);

    public abstract void configureShell(boolean authEnabled, boolean interactive);

    public abstract void prepareShell();

    public abstract void executeShellCommand(ShellCommand command, boolean record);

    public abstract void sendStatements(List<Statement> statements);

    public abstract void showResults(List results);

    public abstract void appendResults(List results);

    public abstract void clearOutput();

    public abstract void flushOutput();

    public abstract void showOutput();

    public abstract boolean isOutputVisible();

    public abstract void showPanel();

    public abstract void hidePanel();

    public abstract void hideTabs();

    public abstract void applyLayout(boolean showOutput);

    public abstract void restoreLayout(boolean showOutput);

    public abstract void resetView();

    public abstract void refreshStatus();

    public abstract void refreshViewState();

    public abstract void refreshMenus();

    public abstract void enableIntelliShell();

    public abstract void enableManatee();

    public abstract void showShellBanner();

    public abstract void showRestartPrompt();

    public abstract void showWarmingUp();

    public abstract void hideWarmingUp();

    public abstract void showUnavailable();

    public abstract void showStartFailure();
    //endregion
}
