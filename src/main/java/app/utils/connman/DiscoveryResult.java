package app.utils.connman;

/**
 * Outcome of replica set discovery: the connection settings used, whether it worked, and the
 * connection that found the members (null on failure).
 */
public class DiscoveryResult {
    public final MongoConnectionInfo info;
    public final boolean successful;
    public final Connection2 connection;

    public DiscoveryResult(MongoConnectionInfo info, boolean successful, Connection2 connection) {
        this.info = info;
        this.successful = successful;
        this.connection = connection;
    }
}
