package t3.utils.tree.folders;

import t3.utils.tree.ConnectionNode2;

/**
 * A database folder that holds the database's system collections.
 */
public abstract class CollectionItemContainer extends FolderNode {

    protected CollectionItemContainer(String name, ConnectionNode2 parent) {
        super(name, parent);
    }
}
