package t3.utils.tree.nodes;

import t3.utils.tree.ConnectionNode2;
import t3.utils.tree.groups.CollectionGroup;

/**
 * The collections folder as the tree's context menu offers it: add, copy, paste, import.
 */
public abstract class CollectionsNode extends CollectionGroup {

    protected CollectionsNode(String name, ConnectionNode2 parent) {
        super(name, parent);
    }
}
