package t3.utils.tree.nodes;

import t3.utils.tree.ConnectionNode2;
import t3.utils.tree.folders.SystemCollectionsFolder;

/**
 * The system collections folder as the tree's context menu offers it.
 */
public abstract class CollectionItemNode extends SystemCollectionsFolder {

    protected CollectionItemNode(String name, ConnectionNode2 parent) {
        super(name, parent);
    }
}
