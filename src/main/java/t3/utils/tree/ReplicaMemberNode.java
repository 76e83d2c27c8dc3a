package t3.utils.tree;

import com.mongodb.ServerAddress;

import t3.utils.connman.replica.ReplicaMember;

/**
 * A replica set member listed under its replica set node; exports take the whole set instead.
 */
public class ReplicaMemberNode extends ReplicaNode {

    public ReplicaMemberNode(ServerAddress address, ReplicaMember replicaMember, ReplicaSetNode parent) {
        super(address, replicaMember, parent);
    }
}
