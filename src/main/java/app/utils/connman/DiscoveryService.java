package app.utils.connman;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * Opens a temporary connection to find the members of a replica set, and closes it afterwards.
 */
public interface DiscoveryService {
    /** Returns the future connection, or null when discovery could not start. */
    ListenableFuture discover(MongoConnectionInfo info, ConnectDialog dialog);

    void close(Connection2 connection);
}
