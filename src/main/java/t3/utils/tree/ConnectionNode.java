package t3.utils.tree;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mongodb.ServerAddress;

import app.utils.connman.Connection2;
import app.utils.connman.MongoConnectionInfo;
import t3.utils.connman.errors.ConnectOptions;
import t3.utils.connman.replica.ReplicaMember;

/**
 * The tree node of one open server connection; its children are the databases the server lists.
 */
public class ConnectionNode extends ServerNode {

    private final Connection2 connection;
    private boolean databasesLoaded;

    public ConnectionNode(Connection2 connection) {
        super(connection.getName(), null);
        this.connection = connection;
    }

    public static ConnectionNode of(Connection2 connection) {
        return new ConnectionNode(connection);
    }

    @Override
    public Connection2 getConnection() {
        return connection;
    }

    /** The database nodes, read from the server the first time they are asked for. */
    public synchronized List<DatabaseNode> getDatabases() {
        if (!databasesLoaded) {
            MongoConnectionInfo info = connection.getConnectionInfo();
            if (!info.getReplicaSetName().isEmpty() && findChild(info.getReplicaSetName()) == null) {
                ReplicaSetNode replicaSet = new ReplicaSetNode(info.getReplicaSetName(), this);
                for (ConnectOptions member : info.getServers()) {
                    new ReplicaMemberNode(new ServerAddress(member.getHost(), member.getPort()), new ReplicaMember(member.getHostPort(), false), replicaSet);
                }
            }
            for (String databaseName : connection.getDatabaseNames()) {
                if (findChild(databaseName) == null) {
                    new DatabaseNode(databaseName, this);
                }
            }
            databasesLoaded = true;
        }
        return childrenOf(DatabaseNode.class);
    }

    public DatabaseNode findDatabase(String databaseName) {
        for (DatabaseNode database : getDatabases()) {
            if (database.getName().equals(databaseName)) {
                return database;
            }
        }
        return null;
    }

    public void removeDatabase(DatabaseNode database) {
        children.remove(database);
    }

    /** The group node this connection is filed under, or null at the top of the tree. */
    public GroupNode getGroupNode() {
        return ancestor(GroupNode.class);
    }

    /** What the tree keeps of this node between runs. */
    public Map<String, Object> serialize(Object state) {
        Map<String, Object> map = new HashMap<>();
        map.put("id", connection.getId().toString());
        map.put("name", getName());
        map.put("alias", getAlias());
        map.put("note", getAnnotation());
        map.put("starred", starred);
        return map;
    }
}
