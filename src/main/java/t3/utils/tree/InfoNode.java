package t3.utils.tree;

/**
 * A tree entry that only shows a message, such as why a folder could not be listed; opening it
 * does nothing.
 */
public class InfoNode extends TreeNode {

    public InfoNode(String message, ConnectionNode2 parent) {
        super(message, parent);
    }
}
