/*
 * Abstract node type adding no members beyond the parent-taking constructor.
 */
package t3.utils.plan.ui.base;

import t3.utils.plan.ui.NodeContentProvider;

public abstract class Branch extends NodeContentProvider {
    protected Branch(NodeContentProvider parent) {
        super(parent);
    }

}
