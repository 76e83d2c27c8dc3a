package t3.utils.plan.ui;

/**
 * A diagram node that several views are bound to; the views take their render context from it.
 */
public interface MultiIteratorNode {

    RenderContext getContext();
}
