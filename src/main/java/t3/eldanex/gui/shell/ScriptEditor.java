package t3.eldanex.gui.shell;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringEscapeUtils;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import app.utils.BackgroundTask;
import app.utils.connman.Connection2;
import t3.eldanex.gui.bookmark.OpenTarget;
import t3.eldanex.gui.editor.ScriptFile;
import t3.eldanex.gui.editor.ServerTarget;
import t3.eldanex.gui.editor.ShellOrigin;
import t3.eldanex.gui.editor.ShellTab;
import t3.utils.display.DisplayUtils;
import t3.utils.ui.EditorCallback;
import t3.utils.widgets.tabs.ComboField;

/**
 * The IntelliShell tab that the main window opens for a connection: the shell view whose controller
 * runs the tab's script through the connection's mongosh process.
 */
public class ScriptEditor extends ShellTab implements t3.eldanex.gui.editor.ScriptEditor {

    /** Work done on the editor's background thread; it may fail with any exception. */
    public interface Job {
        void run() throws Exception;
    }

    private final ComboField item;
    private final ExecutorService executor =
            Executors.newSingleThreadExecutor(runnable -> new BackgroundTask(runnable, "ScriptEditorRunner"));
    private final Runner runner = new Runner();
    private final Service service = new Service();
    private String title;

    private ScriptEditor(final Composite parent, final ComboField item, final Connection2 connection,
            final String databaseName, final ShellOrigin origin, final String collectionName,
            final Supplier preferredServer, final String title, final boolean embedded) {
        super(parent, FocusListener.focusGainedAdapter(event -> { }), connection, title, preferredServer, embedded);
        this.item = item;
        this.title = title;
        setScript(initialScript(origin, collectionName));
        addDisposeListener(event -> executor.shutdownNow());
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
                preferredServer, connection.getName()
                        + (databaseName == null || databaseName.isEmpty() ? "" : " - " + databaseName), embedded);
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
        getQueryEditor().focusActiveEditor();
    }

    /** Puts the saved script in the editor, in place of its script or after it. */
    @Override
    public void applyTarget(final OpenTarget target, final boolean replace) {
        if (replace && target instanceof ServerTarget script) {
            openScript(script, true);
        } else {
            setScript(replace ? target.getQueryText() : getScript() + target.getQueryText());
        }
    }

    public void setTitle(final String title) {
        this.title = title;
        getController().setTitle(title);
    }

    public Runner getRunner() {
        return runner;
    }

    public Service getService() {
        return service;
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

        /** Puts the script in the editor, and runs it, once the shell has started, when asked. */
        public void execute(final String script, final boolean run) {
            setScript(script);
            if (run) {
                runScriptWhenStarted();
            }
        }

        /** Puts the call that loads the file in the editor and runs it; the callback follows the start of the run. */
        public void load(final ScriptFile file, final Runnable callback) {
            execute(file.getInvocation(), true);
            callback.run();
        }
    }

    /** Starts the mongosh process for the tab's connection. */
    public final class Service {

        /**
         * Starts the configured shell through the tab's controller and switches it to the database.
         *
         * @throws Exception when the shell cannot be started or its start is cancelled
         */
        public void connect(final Connection2 connection, final String databaseName, final String collectionName)
                throws Exception {
            startShell(databaseName);
        }
    }
}
