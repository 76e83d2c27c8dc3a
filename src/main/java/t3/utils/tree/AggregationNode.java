package t3.utils.tree;

/**
 * The tree node of an aggregation saved for a database.
 */
public class AggregationNode extends TreeNode {

    public AggregationNode(String name, ConnectionNode2 parent) {
        super(name, parent);
    }

    /** An aggregation cannot open while its database cannot be read. */
    public boolean isUnavailable() {
        return getDatabase().isUnavailable();
    }
}
