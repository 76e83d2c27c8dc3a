package t3.utils.tree.folders;

import t3.utils.tree.ConnectionNode2;
import t3.utils.tree.nodes.StoredFunctionsNode;

/**
 * A folder of stored functions that can be added to, edited and refreshed.
 */
public abstract class StoredFunctionsFolderNode extends StoredFunctionsNode {

    protected StoredFunctionsFolderNode(String name, ConnectionNode2 parent) {
        super(name, parent);
    }
}
