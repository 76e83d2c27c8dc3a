package t3.utils.tree.groups;

import t3.utils.tree.ConnectionNode2;
import t3.utils.tree.folders.ViewsFolder;

/**
 * The views of one database as a group; new views are added to it.
 */
public abstract class ViewGroup extends ViewsFolder {

    protected ViewGroup(String name, ConnectionNode2 parent) {
        super(name, parent);
    }
}
