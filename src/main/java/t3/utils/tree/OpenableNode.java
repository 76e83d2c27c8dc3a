package t3.utils.tree;

/**
 * A leaf of a database that opens in its own tab, such as a stored function.
 */
public abstract class OpenableNode extends SelectableNode {

    protected OpenableNode(String name, ConnectionNode2 parent) {
        super(name, parent);
    }
}
