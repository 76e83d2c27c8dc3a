package t3.utils.tree;

import t3.utils.tree.folders.DocumentContainer;

/**
 * The roles folder of a database; opening it opens the roles tab.
 */
public abstract class RolesNode extends DocumentContainer {

    protected RolesNode(String name, ConnectionNode2 parent) {
        super(name, parent);
    }
}
