package t3.utils.tree.nodes;

import t3.utils.tree.ConnectionNode2;
import t3.utils.tree.groups.ViewGroup;

/**
 * The views folder as the tree's context menu offers it.
 */
public abstract class ViewsNode extends ViewGroup {

    protected ViewsNode(String name, ConnectionNode2 parent) {
        super(name, parent);
    }
}
