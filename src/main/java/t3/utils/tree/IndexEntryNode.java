package t3.utils.tree;

/**
 * The tree node of one entry of a database's indexes node, named by the user and renamed in
 * place.
 */
public class IndexEntryNode extends TreeNode {

    public IndexEntryNode(String name, ConnectionNode2 indexesNode) {
        super(name, indexesNode);
    }
}
