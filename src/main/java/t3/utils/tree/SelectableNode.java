package t3.utils.tree;

/**
 * A connection tree node that a picker tree (compare, masking, export) lets the user select.
 */
public abstract class SelectableNode extends TreeNode {

    protected SelectableNode(String name, ConnectionNode2 parent) {
        super(name, parent);
    }

    public boolean isSelectable() {
        return true;
    }
}
