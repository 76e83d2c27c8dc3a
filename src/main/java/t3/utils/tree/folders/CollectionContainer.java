package t3.utils.tree.folders;

import t3.utils.tree.ConnectionNode2;

/**
 * A database folder that holds the database's users.
 */
public abstract class CollectionContainer extends FolderNode {

    protected CollectionContainer(String name, ConnectionNode2 parent) {
        super(name, parent);
    }
}
