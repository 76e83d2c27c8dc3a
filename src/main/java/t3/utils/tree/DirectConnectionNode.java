package t3.utils.tree;

import app.utils.connman.Connection2;

/**
 * The tree node of a direct connection to a single server member, which opens a shell or a
 * direct connection of its own.
 */
public class DirectConnectionNode extends DirectNode {

    private final Connection2 connection;

    public DirectConnectionNode(Connection2 connection, ConnectionNode2 parent) {
        super(connection.getName(), parent);
        this.connection = connection;
    }

    @Override
    public Connection2 getConnection() {
        return connection;
    }
}
