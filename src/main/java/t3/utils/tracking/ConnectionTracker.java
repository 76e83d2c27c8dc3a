package t3.utils.tracking;

import org.pmw.tinylog.Logger;

import app.utils.connman.ConnectionOrigin;
import app.utils.connman.MongoConnectionInfo;

/**
 * Stand-in for the connection tracking service, which is not rebuilt: connects and disconnects
 * are only written to the debug log.
 */
public enum ConnectionTracker {
    INSTANCE;

    public void logConnected(MongoConnectionInfo connection, ConnectionOrigin origin) {
        Logger.debug("Connect to {} from {}", connection.getId(), origin);
    }

    public void logDisconnected(MongoConnectionInfo connection) {
        Logger.debug("Disconnect from {}", connection.getId());
    }
}
