package t3.utils.tree.folders;

import t3.utils.tree.ConnectionNode2;

/**
 * The folder of a database's stored functions; opening it opens the stored functions tab.
 */
public abstract class FunctionsFolder extends FunctionContainer {

    protected FunctionsFolder(String name, ConnectionNode2 parent) {
        super(name, parent);
    }
}
