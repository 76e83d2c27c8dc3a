/*
 * Abstract node type that only passes its parent to the superclass.
 */
package t3.utils.plan.ui.base;

import t3.utils.plan.ui.NodeContentProvider;

public abstract class BoxNode extends NodeContentProvider {
    protected BoxNode(NodeContentProvider parent) {
        super(parent);
    }
}
