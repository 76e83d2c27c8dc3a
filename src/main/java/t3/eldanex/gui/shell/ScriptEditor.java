package t3.eldanex.gui.shell;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringEscapeUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.utils.BackgroundTask;
import app.utils.connman.Connection2;
import app.utils.connman.ShellRequest;
import app.utils.uuid.AppSettings;
import t3.core.ShellDescriptor;
import t3.eldanex.gui.bookmark.OpenTarget;
import t3.eldanex.gui.editor.ScriptFile;
import t3.eldanex.gui.editor.ShellOrigin;
import t3.utils.display.DisplayUtils;
import t3.utils.editor.EditorLanguage;
import t3.utils.shell.process.IntelliShell;
import t3.utils.shell.process.ShellInput;
import t3.utils.shell.process.ShellProcess;
import t3.utils.shell.process.ShellResult;
import t3.utils.ui.EditorCallback;
import t3.utils.widgets.tabs.ComboField;
import t3.utils.widgets.tabs.ItemHandler;

/**
 * The IntelliShell tab that the main window opens for a connection: a script editor above the
 * shell's output, running the script through the connection's mongosh process.
 */
public class ScriptEditor extends ItemHandler implements t3.eldanex.gui.editor.ScriptEditor {

    /** Work done on the editor's background thread; it may fail with any exception. */
    public interface Job {
        void run() throws Exception;
    }

    private final ComboField item;
    private final Supplier preferredServer;
    private final ExecutorService executor =
            Executors.newSingleThreadExecutor(runnable -> new BackgroundTask(runnable, "ScriptEditorRunner"));
    private final Runner runner = new Runner();
    private final Service service = new Service();
    private final t3.utils.editor.source.ScriptEditor editor;
    private final StyledText output;
    private String title;
    private volatile ShellProcess shellProcess;

    private ScriptEditor(final Composite parent, final ComboField item, final Connection2 connection,
            final String databaseName, final ShellOrigin origin, final String collectionName,
            final Supplier preferredServer) {
        super(parent, SWT.NONE);
        this.item = item;
        this.preferredServer = preferredServer;
        this.title = connection.getName()
                + (databaseName == null || databaseName.isEmpty() ? "" : " - " + databaseName);
        setLayout(new GridLayout(1, false));

        final ToolBar toolBar = new ToolBar(this, SWT.FLAT);
        final ToolItem runItem = new ToolItem(toolBar, SWT.PUSH);
        runItem.setText("Run");
        runItem.setToolTipText("Run the script (Ctrl+Enter)");
        runItem.addListener(SWT.Selection, event -> runScript(null));

        final SashForm sash = new SashForm(this, SWT.VERTICAL);
        sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        editor = new t3.utils.editor.source.ScriptEditor(sash, SWT.NONE, EditorLanguage.MEGASHELL,
                t3.utils.editor.source.ScriptEditor.FLAG_UNDO | t3.utils.editor.source.ScriptEditor.FLAG_FIND);
        editor.setText(initialScript(origin, collectionName));
        editor.addTextKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(final KeyEvent event) {
                if ((event.keyCode == SWT.CR || event.keyCode == SWT.KEYPAD_CR) && (event.stateMask & SWT.MOD1) != 0) {
                    event.doit = false;
                    runScript(null);
                }
            }
        });
        output = new StyledText(sash, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
        output.setFont(getDisplay().getSystemFont());
        sash.setWeights(new int[] { 60, 40 });

        addDisposeListener(event -> {
            executor.shutdownNow();
            final ShellProcess process = shellProcess;
            shellProcess = null;
            if (process != null) {
                process.dispose(true);
            }
        });
    }

    /**
     * Creates the editor in the given parent; the callback is not used by this tab.
     *
     * @param item     the main window tab that will show the editor, or null when it is embedded
     * @param preferredServer the replica set member the shell connects to, or null for the connection's own
     * @param embedded whether the editor is embedded in a parent rather than hosted in its own tab
     */
    public static ScriptEditor create(final Composite parent, final ComboField item, final Connection2 connection,
            final String databaseName, final ShellOrigin origin, final String collectionName,
            final Supplier<String> preferredServer, final EditorCallback callback, final boolean embedded) {
        return new ScriptEditor(parent, embedded ? null : item, connection, databaseName, origin, collectionName,
                preferredServer);
    }

    /** The script the tab starts with for what it was opened for. */
    private static String initialScript(final ShellOrigin origin, final String name) {
        if (origin == null || name == null || name.isEmpty()) {
            return "";
        }
        final String quoted = "\"" + StringEscapeUtils.escapeEcmaScript(name) + "\"";
        return switch (origin) {
            case COLLECTION_FIND -> "db.getCollection(" + quoted + ").find({})";
            case GET_USER -> "db.getUser(" + quoted + ")";
            case GET_ROLE -> "db.getRole(" + quoted + ", { showPrivileges: true })";
        };
    }

    /** Shows the title in the tab and focuses the editor, once the editor is the tab's control. */
    public void init() {
        if (item != null) {
            item.setText(title);
        }
        editor.setFocus();
    }

    /** Puts the saved script in the editor, in place of its script or after it. */
    @Override
    public void applyTarget(final OpenTarget target, final boolean replace) {
        editor.setText(replace ? target.getQueryText() : editor.getText() + target.getQueryText());
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public Runner getRunner() {
        return runner;
    }

    public Service getService() {
        return service;
    }

    private void appendOutput(final String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        DisplayUtils.asyncExec(output, () -> {
            output.append(text.endsWith("\n") ? text : text + "\n");
            output.setTopIndex(output.getLineCount() - 1);
        });
    }

    /** Runs the selected text, or the whole script when nothing is selected, then the callback. */
    private void runScript(final Runnable callback) {
        final String selected = editor.hasSelection() ? editor.getSelectedText() : null;
        final String script = selected != null && !selected.isBlank() ? selected : editor.getText();
        runner.submit(() -> {
            final ShellProcess process = shellProcess;
            if (process == null) {
                appendOutput("The shell is not connected.");
                return;
            }
            final ShellResult result = process.execute(new ShellInput(script, 1, false, true, true), null, null,
                    (message, details, error) -> appendOutput(message));
            appendOutput(result.getText());
            if (callback != null) {
                DisplayUtils.asyncExec(this, callback);
            }
        }, error -> appendOutput(error.getMessage()));
    }

    /** Runs the editor's work off the UI thread, one job at a time, and puts scripts in the editor. */
    public final class Runner {

        /** Runs the job in the background; a failure goes to the handler on the UI thread. */
        public void submit(final Job job, final Consumer<Exception> onError) {
            executor.execute(() -> {
                try {
                    job.run();
                } catch (Exception e) {
                    Logger.error(e, "IntelliShell job failed");
                    DisplayUtils.asyncExec(ScriptEditor.this, () -> onError.accept(e));
                }
            });
        }

        /** Puts the script in the editor, and runs it when asked. */
        public void execute(final String script, final boolean run) {
            editor.setText(script);
            if (run) {
                runScript(null);
            }
        }

        /** Puts the call that loads the file in the editor and runs it; the callback follows the run. */
        public void load(final ScriptFile file, final Runnable callback) {
            editor.setText(file.getInvocation());
            runScript(callback);
        }
    }

    /** Starts the mongosh process for the tab's connection. */
    public final class Service {

        /**
         * Starts the configured shell, connects it and switches it to the database.
         *
         * @throws t3.utils.shellsetup.ShellUnavailableException when no usable shell is configured
         */
        public void connect(final Connection2 connection, final String databaseName, final String collectionName)
                throws Exception {
            final ShellDescriptor descriptor =
                    new ShellDescriptor(AppSettings.getInstance().getMongoExecutable(), true, false, false, false);
            final ShellProcess process = new IntelliShell(connection, title,
                    () -> appendOutput("The shell has exited."), descriptor, preferredServer);
            process.send(new OutputRequest());
            shellProcess = process;
            if (isDisposed()) {
                // the tab was closed while the shell started
                shellProcess = null;
                process.dispose(true);
                return;
            }
            if (databaseName != null && !databaseName.isEmpty()) {
                process.execute(new ShellInput("use " + databaseName, false, true), null, null, null);
            }
            appendOutput("Connected to " + connection.getName()
                    + (databaseName == null ? "" : "/" + databaseName));
        }
    }

    /** Reports the steps of a shell start in the output. */
    private final class OutputRequest implements ShellRequest {
        private volatile String state = "";

        @Override
        public String getState() {
            return state;
        }

        @Override
        public void update(final String state, final boolean done, final boolean failed) {
            // A step is logged when it starts and again when it ends; it is shown once.
            if (!state.equals(this.state)) {
                appendOutput(state);
            }
            this.state = state;
        }

        @Override
        public void finish(final String state, final boolean success, final Throwable error, final boolean showError) {
            update(state, true, !success);
        }

        @Override
        public boolean isCancelled() {
            return isDisposed();
        }
    }
}
