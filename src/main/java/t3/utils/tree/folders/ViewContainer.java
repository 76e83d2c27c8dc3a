package t3.utils.tree.folders;

import t3.utils.tree.ConnectionNode2;

/**
 * A database folder that holds views.
 */
public abstract class ViewContainer extends FolderNode {

    protected ViewContainer(String name, ConnectionNode2 parent) {
        super(name, parent);
    }
}
