package t3.utils.export.ui.wizard;

import org.pmw.tinylog.Logger;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionManager;
import app.utils.connman.ReplicaConnectException;

/**
 * The connection and collection chosen in the export wizard of the main window, so that
 * the caller can open a follow-up tab on them.
 */
public class ExportOptions {

    private String connectionName;
    private String collectionName;

    public void setConnectionName(String connectionName) {
        this.connectionName = connectionName;
    }

    public void setCollectionName(String collectionName) {
        this.collectionName = collectionName;
    }

    /**
     * The chosen connection, opened through the connection manager; null when none was chosen or
     * it cannot be opened.
     */
    public Connection2 getConnection() {
        if (connectionName == null) {
            return null;
        }
        try {
            return ConnectionManager.getInstance().getConnectionByName(connectionName);
        } catch (ReplicaConnectException e) {
            Logger.warn(e, "Cannot open connection {}", connectionName);
            return null;
        }
    }

    public String getCollection() {
        return collectionName;
    }
}
