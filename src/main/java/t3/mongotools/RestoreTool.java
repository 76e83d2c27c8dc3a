package t3.mongotools;

import app.utils.connman.MongoConnectionInfo;
import t3.c.ToolProvider;

/**
 * Prepares runs of the restore client that brings dumps and archives back into a server.
 */
public class RestoreTool {

    static final String TOOL_NAME = "mongorestore";

    private final String executable;

    public RestoreTool(ToolProvider tools) {
        this.executable = tools.getToolExecutablePath(TOOL_NAME).getPath();
    }

    public ClientConnection createRestore(MongoConnectionInfo info) {
        return new ClientConnection(executable, info);
    }
}
