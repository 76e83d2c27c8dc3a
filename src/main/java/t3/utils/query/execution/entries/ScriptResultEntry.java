package t3.utils.query.execution.entries;

import org.eclipse.swt.widgets.ToolBar;

import app.utils.connman.Connection2;
import t3.utils.query.results.ExecutionResult;

/**
 * An IntelliShell output entry of a script run, shown in the script result view with the tool bar
 * that holds its read-only switch.
 */
public class ScriptResultEntry {

    private final Connection2 connection;
    private final ExecutionResult result;
    private final ToolBar toolBar;

    public ScriptResultEntry(Connection2 connection, ExecutionResult result, ToolBar toolBar) {
        this.connection = connection;
        this.result = result;
        this.toolBar = toolBar;
    }

    public Connection2 getConnection() {
        return connection;
    }

    public ExecutionResult getResult() {
        return result;
    }

    public ToolBar getToolBar() {
        return toolBar;
    }
}
