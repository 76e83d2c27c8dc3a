package t3.utils.tree.folders;

import t3.utils.tree.CollectionNode;
import t3.utils.tree.ConnectionNode2;
import t3.utils.tree.IndexEntryNode;

/**
 * The indexes entry of a collection; opening it opens the index manager of that collection.
 */
public class IndexesNode extends ChildNode {

    public IndexesNode(ConnectionNode2 parent) {
        super("Indexes", parent);
    }

    /** The entry of that name below this node, or null. */
    public IndexEntryNode findByName(String name) {
        for (IndexEntryNode entry : childrenOf(IndexEntryNode.class)) {
            if (entry.getName().equals(name)) {
                return entry;
            }
        }
        return null;
    }

    /** The collection whose indexes this entry shows. */
    public CollectionNode getCollection() {
        return ancestor(CollectionNode.class);
    }
}
