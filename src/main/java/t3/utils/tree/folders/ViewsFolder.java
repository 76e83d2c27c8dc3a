package t3.utils.tree.folders;

import t3.utils.tree.ConnectionNode2;

/**
 * The folder of a database's views.
 */
public abstract class ViewsFolder extends ViewContainer {

    protected ViewsFolder(String name, ConnectionNode2 parent) {
        super(name, parent);
    }
}
