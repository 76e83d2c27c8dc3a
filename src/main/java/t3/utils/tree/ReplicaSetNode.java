package t3.utils.tree;

/**
 * The replica set of a connection, named by the set; its children are the member nodes.
 */
public class ReplicaSetNode extends TreeNode {

    public ReplicaSetNode(String replicaSetName, ConnectionNode parent) {
        super(replicaSetName, parent);
    }
}
