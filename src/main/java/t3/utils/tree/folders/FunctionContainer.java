package t3.utils.tree.folders;

import t3.utils.tree.ConnectionNode2;

/**
 * A database folder that holds the stored JavaScript functions of system.js.
 */
public abstract class FunctionContainer extends FolderNode {

    protected FunctionContainer(String name, ConnectionNode2 parent) {
        super(name, parent);
    }
}
