package t3.utils.tree;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.utils.connman.Connection2;

/**
 * The group of active nodes of one connection under the active items node.
 */
public class ActiveItemsGroup extends ConnectionNode2 {

    private final ConnectionNode connectionNode;
    private final List<ConnectionNode2> nodes = new CopyOnWriteArrayList<>();

    public ActiveItemsGroup(ActiveItemsNode root, ConnectionNode connectionNode) {
        super(connectionNode.getName(), root);
        this.connectionNode = connectionNode;
    }

    @Override
    public ConnectionNode getConnectionNode() {
        return connectionNode;
    }

    @Override
    public Connection2 getConnection() {
        return connectionNode.getConnection();
    }

    /** The active nodes stay in their own place in the tree; the group only lists them. */
    public void addNode(ConnectionNode2 node) {
        if (!nodes.contains(node)) {
            nodes.add(node);
        }
    }

    public void removeNode(ConnectionNode2 node) {
        nodes.remove(node);
    }

    public List<ConnectionNode2> getNodes() {
        return nodes;
    }
}
