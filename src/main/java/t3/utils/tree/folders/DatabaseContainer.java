package t3.utils.tree.folders;

import t3.utils.tree.ConnectionNode2;
import t3.utils.tree.DatabaseNode;

/**
 * A node directly inside a database that groups part of its content; actions on it (shell,
 * search, SQL) work on that database.
 */
public abstract class DatabaseContainer extends ChildNode {

    protected DatabaseContainer(String name, ConnectionNode2 parent) {
        super(name, parent);
    }
}
