package t3.utils.tree.folders;

import t3.utils.tree.DatabaseNode;
import t3.utils.tree.nodes.CollectionsNode;

/**
 * The "Collections" folder of a database node; the database's load fills it.
 */
public class CollectionsFolderNode extends CollectionsNode {

    public CollectionsFolderNode(DatabaseNode database) {
        super("Collections", database);
    }
}
