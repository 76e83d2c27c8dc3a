package t3.utils.tree;

/**
 * The tree node that lists the stored functions of a database.
 */
public class FunctionsNode extends TreeNode implements DatabaseEntryNode {

    public FunctionsNode(DatabaseNode database) {
        super("Stored Functions", database);
    }
}
