/*
 * Abstract node type whose constructor only forwards its parent upward.
 */
package t3.utils.plan.ui.base;

import t3.utils.plan.ui.NodeContentProvider;

public abstract class Container extends NodeContentProvider {

    protected Container(NodeContentProvider parent) {
        super(parent);
    }
}
