package t3.mongotools;

import app.utils.connman.MongoConnectionInfo;
import t3.c.ToolProvider;

/**
 * Prepares runs of the restore client that brings dumps and archives back into a server.
 */
public class RestoreTool {

    private final String executable;

    public RestoreTool(ToolProvider tools, MongoConnectionInfo connection) {
        this.executable = connection.mongorestoreTool(tools).getPath();
    }

    public ClientConnection createRestore(MongoConnectionInfo info) {
        return new ClientConnection(executable, info);
    }
}
