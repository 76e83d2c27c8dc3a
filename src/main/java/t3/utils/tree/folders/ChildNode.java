package t3.utils.tree.folders;

import t3.utils.tree.ConnectionNode2;
import t3.utils.tree.TreeNode;

/**
 * A node that lies below a database node, such as a folder of its collections; tools that work per
 * database take that database from it.
 */
public abstract class ChildNode extends TreeNode {

    protected ChildNode(String name, ConnectionNode2 parent) {
        super(name, parent);
    }
}
