package t3.utils.tree;

import t3.utils.tree.folders.FunctionsFolder;

/**
 * A JavaScript function stored in a database's system.js collection; opening it opens the stored
 * functions tab of its folder.
 */
public class StoredFunctionNode extends FunctionNode {

    public StoredFunctionNode(String name, ConnectionNode2 parent) {
        super(name, parent);
    }

    /** The functions folder this function is listed in. */
    public FunctionsFolder getOwner() {
        return ancestor(FunctionsFolder.class);
    }
}
