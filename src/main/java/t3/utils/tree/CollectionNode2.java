package t3.utils.tree;

/**
 * The tree node of one user of a database, listed in the database's users folder.
 */
public class CollectionNode2 extends TreeNode {

    public CollectionNode2(String name, ConnectionNode2 parent) {
        super(name, parent);
    }
}
