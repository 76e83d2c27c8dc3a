package t3.utils.tree;

/**
 * The tree node that opens the recorded change history of a collection.
 */
public class HistoryNode extends TreeNode {

    public HistoryNode(CollectionNode collection) {
        super("History", collection);
    }

    public CollectionNode getCollection() {
        return (CollectionNode) parent;
    }
}
