package t3.utils.tree.nodes;

import t3.utils.tree.ConnectionNode2;
import t3.utils.tree.folders.FunctionsFolder;

/**
 * The stored functions folder as the tree's context menu offers it.
 */
public abstract class StoredFunctionsNode extends FunctionsFolder {

    protected StoredFunctionsNode(String name, ConnectionNode2 parent) {
        super(name, parent);
    }
}
