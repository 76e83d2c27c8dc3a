package t3.utils.tree;

import java.util.List;

import app.utils.connman.Connection2;

/**
 * The target of an index paste: a collection on a server, with the index names it already has,
 * against which pasted indexes are checked.
 */
public class ServerContext {

    private final Connection2 connection;
    private final String databaseName;
    private final String collectionName;
    private final List<String> indexes;

    public ServerContext(Connection2 connection, String databaseName, String collectionName, List<String> indexes) {
        this.connection = connection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.indexes = indexes;
    }

    public Connection2 getConnection() {
        return connection;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getCollectionName() {
        return collectionName;
    }

    /** The names of the indexes the target collection already has. */
    public List<String> getIndexes() {
        return indexes;
    }

    /** The version and features of the target's server. */
    public Connection2.ServerInfo getServerInfo() {
        return connection.getServerInfo();
    }
}
