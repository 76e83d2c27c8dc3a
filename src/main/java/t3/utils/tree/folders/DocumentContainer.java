package t3.utils.tree.folders;

import t3.utils.tree.ConnectionNode2;

/**
 * A database folder that holds the database's roles.
 */
public abstract class DocumentContainer extends FolderNode {

    protected DocumentContainer(String name, ConnectionNode2 parent) {
        super(name, parent);
    }
}
