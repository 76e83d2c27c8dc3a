package t3.utils.tree;

/**
 * A tree node reached through a direct connection to one server, outside the saved connections;
 * actions over all connections leave it out.
 */
public class DirectNode extends ConnectionNode2 {

    public DirectNode(String name, ConnectionNode2 parent) {
        super(name, parent);
    }
}
