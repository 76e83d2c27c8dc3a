package t3.utils.crypto.registry;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import app.utils.connman.MongoConnectionInfo;
import t3.veltavio.connection.SqlConnectionItem;

/**
 * The connections saved by the connection stores, by id, whose stored passwords are encrypted
 * with the active key store.
 */
public final class ConnectionRegistry {
    private static final ConnectionRegistry INSTANCE = new ConnectionRegistry();

    private final Map<UUID, MongoConnectionInfo> connections = new ConcurrentHashMap<>();
    private final Map<UUID, SqlConnectionItem> sqlConnections = new ConcurrentHashMap<>();

    private ConnectionRegistry() {
    }

    public static ConnectionRegistry getInstance() {
        return INSTANCE;
    }

    /** Registers a saved MongoDB connection, replacing an earlier one of the same id. */
    public void addConnection(MongoConnectionInfo connection) {
        connections.put(connection.getId(), connection);
    }

    /** Registers a saved SQL connection, replacing an earlier one of the same id. */
    public void addSqlConnection(SqlConnectionItem connection) {
        sqlConnections.put(connection.getId(), connection);
    }
}
