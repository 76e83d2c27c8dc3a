/*
 * Stage view that draws contents, creates viewports per node and attaches itself through
 * PlanNode.attach.
 */
package t3.utils.plan.ui;

public abstract class ExplainRenderer extends StageView {

    public abstract void renderContents();
    public abstract void clearContents();
    public abstract Viewport createFor(PlanNode stage);

    public void attachTo(PlanNode parent) {
        parent.attach(this);
    }
}
