package t3.utils.tree;

/**
 * The folder node of a database that lists its saved index lists.
 */
public class IndexGroupNode extends TreeNode implements DatabaseEntryNode {

    public IndexGroupNode(DatabaseNode database) {
        super("Index Lists", database);
    }
}
