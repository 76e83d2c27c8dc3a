package t3.utils.tree;

import com.mongodb.ServerAddress;

import app.utils.connman.Connection2;
import app.utils.connman.MongoConnectionInfo;
import t3.utils.connman.replica.ReplicaMember;

/**
 * A member server of a replica set connection, by its address; the main window can open a direct
 * connection to it with the replica set's settings, and an IntelliShell opened on it talks to it.
 */
public class ReplicaNode extends DirectConnectionNode {

    private final ServerAddress address;
    private final ReplicaMember replicaMember;

    public ReplicaNode(ServerAddress address, ReplicaMember replicaMember, ConnectionNode2 parent) {
        super(parent.getConnection(), parent);
        name = address.toString();
        this.address = address;
        this.replicaMember = replicaMember;
    }

    public ServerAddress getAddress() {
        return address;
    }

    public ReplicaMember getReplicaMember() {
        return replicaMember;
    }

    /** The settings of the replica set connection this member belongs to. */
    public MongoConnectionInfo getConnectionInfo() {
        Connection2 connection = getConnection();
        return connection == null ? null : connection.getConnectionInfo();
    }
}
