package t3.utils.tree;

/**
 * The tree node of one document shown under a collection, such as a stored role.
 */
public class DocumentNode extends TreeNode {

    public DocumentNode(String name, ConnectionNode2 parent) {
        super(name, parent);
    }
}
