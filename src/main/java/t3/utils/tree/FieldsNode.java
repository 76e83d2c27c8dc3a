package t3.utils.tree;

/**
 * The tree node under a collection that lists the fields found in its documents.
 */
public class FieldsNode extends TreeNode {

    public FieldsNode(CollectionNode collection) {
        super("Fields", collection);
    }
}
