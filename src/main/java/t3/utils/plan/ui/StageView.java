package t3.utils.plan.ui;

/**
 * Base of the views that build the nodes of the plan diagram into a node group, within a render
 * context.
 */
public abstract class StageView {
    private RenderContext context;

    public RenderContext getContext() {
        return context;
    }

    protected void setContext(RenderContext context) {
        this.context = context;
    }

    public abstract void build(NoteTreeView parent);
}
