package t3.utils.tree;

/**
 * The tree node of one saved list of index definitions of a database.
 */
public class IndexListNode extends TreeNode {

    public IndexListNode(String name, IndexGroupNode parent) {
        super(name, parent);
    }
}
