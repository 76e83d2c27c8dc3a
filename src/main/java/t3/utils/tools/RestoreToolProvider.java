package t3.utils.tools;

import java.io.File;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.connman.MongoConnectionInfo;
import t3.c.ToolProvider;
import t3.mongotools.RestoreTool;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.widgets.WidgetUtils;

/**
 * Gives the restore tool (mongorestore) of the configured tools for an import into a connection,
 * or null after telling the user when its executable cannot be found.
 */
public class RestoreToolProvider {

    private static final String TOOL_NAME = "mongorestore";

    private final ToolProvider tools;

    public RestoreToolProvider(ToolProvider tools) {
        this.tools = tools;
    }

    /**
     * A supplier that resolves the restore tool when it is asked, and shows an error on the shell
     * when the tool cannot be used for the connection.
     */
    public Supplier<RestoreTool> forConnection(Shell shell, MongoConnectionInfo connection) {
        return () -> {
            HistoryRetention config = connection.mongorestoreTool(tools);
            String path = config.getPath();
            if (new File(path).canExecute()) {
                return new RestoreTool(tools, connection);
            }
            Logger.warn("No executable {} at {} for the import into {}", TOOL_NAME, path, connection.getName());
            WidgetUtils.runOnUiThread(shell, () -> Dialogs.showError(shell, "MongoDB Tools",
                    "Cannot run " + TOOL_NAME + " at " + path + " for the import into " + connection.getName()
                            + ".\nChoose its executable in Preferences > MongoDB tools."));
            return null;
        };
    }
}
