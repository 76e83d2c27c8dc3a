package t3.utils.tree.folders;

import t3.utils.tree.ConnectionNode2;

/**
 * The folder of a database's collections.
 */
public abstract class CollectionsFolder extends ContainerNode {

    protected CollectionsFolder(String name, ConnectionNode2 parent) {
        super(name, parent);
    }
}
