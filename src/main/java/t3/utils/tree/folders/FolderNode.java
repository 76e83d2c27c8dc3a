package t3.utils.tree.folders;

import t3.utils.tree.ConnectionNode2;

/**
 * A folder of a database in the connection tree (collections, views, buckets, users, ...); opening
 * it only expands it.
 */
public abstract class FolderNode extends ItemContainer {

    protected FolderNode(String name, ConnectionNode2 parent) {
        super(name, parent);
    }
}
