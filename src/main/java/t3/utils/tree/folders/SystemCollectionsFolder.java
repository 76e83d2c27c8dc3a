package t3.utils.tree.folders;

import t3.utils.tree.ConnectionNode2;

/**
 * The folder of a database's system collections.
 */
public abstract class SystemCollectionsFolder extends CollectionItemContainer {

    protected SystemCollectionsFolder(String name, ConnectionNode2 parent) {
        super(name, parent);
    }
}
