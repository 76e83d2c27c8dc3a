/*
 * Abstract node carrying one DetailHeader; subclasses attach it through setInfo, and getInfo is
 * public so PlanView can read its source JSON.
 */
package t3.utils.plan.ui.base;

import t3.utils.plan.DetailHeader;
import t3.utils.plan.ui.NodeContentProvider;

/**
 * A node holding plan detail info.
 */
public abstract class InfoNode extends NodeContentProvider {
    private DetailHeader info;

    protected InfoNode(NodeContentProvider parent) {
        super(parent);
    }

    public DetailHeader getInfo() {
        return info;
    }

    protected void setInfo(DetailHeader info) {
        this.info = info;
    }
}
