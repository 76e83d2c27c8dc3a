package t3.utils.tree;

/**
 * A tree node that stands for one server of a connection, such as a replica set member.
 */
public abstract class ServerNode extends TreeNode {

    protected ServerNode(String name, ConnectionNode2 parent) {
        super(name, parent);
    }
}
