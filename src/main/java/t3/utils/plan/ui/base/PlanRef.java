package t3.utils.plan.ui.base;

import t3.utils.plan.AllRolesListener;
import t3.utils.plan.ui.NodeContentProvider;

/**
 * A node with access to the query plan.
 */
public abstract class PlanRef extends NodeContentProvider {
    protected PlanRef(NodeContentProvider parent) {
        super(parent);
    }

    /**
     * Gets the query plan.
     */
    public AllRolesListener getPlan() {
        // Requires the render context to hold a plan; no null check is made here.
        return getContext().getPlan();
    }

    /**
     * Gets the elapsed time of the plan's root stage.
     */
    public long getElapsed() {
        // Assumes the plan has a root stage.
        return getPlan().getRoot().getTimeMillis();
    }
}
