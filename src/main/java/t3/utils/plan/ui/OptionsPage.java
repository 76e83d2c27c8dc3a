package t3.utils.plan.ui;

import org.eclipse.swt.widgets.Composite;

/**
 * Base of a view that draws the plan diagram on a parent composite, within the render context of
 * the plan shown.
 */
public abstract class OptionsPage {
    private final Composite parent;
    private RenderContext context;

    protected OptionsPage(Composite parent) {
        this.parent = parent;
    }

    public Composite getParent() {
        return parent;
    }

    public RenderContext getContext() {
        return context;
    }

    public void setContext(RenderContext context) {
        this.context = context;
    }

    /** Drops the plan shown; subclasses also free what they drew with. */
    public void dispose() {
        context = null;
    }
}
