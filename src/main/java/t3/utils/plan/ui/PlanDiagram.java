package t3.utils.plan.ui;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

import t3.utils.plan.ExplainResult;
import t3.utils.plan.ui.render.PlanView;
import t3.utils.plan.ui.render.ResultNode;

/**
 * The explain diagram: builds the nodes of an explain result's plan, from the query result on the
 * left to the stages that fed it, and draws them in a plan view.
 */
public class PlanDiagram implements MultiIteratorNode {
    private static final int MARGIN = 20;

    private final PlanView view;
    private RenderContext context;

    public PlanDiagram(Composite parent) {
        view = new PlanView(parent);
        parent.addDisposeListener(e -> view.dispose());
    }

    @Override
    public RenderContext getContext() {
        return context;
    }

    public void setResult(ExplainResult result) {
        context = new RenderContext(result.getQueryPlan(), view);
        view.setContext(context);

        NoteTreeView root = context.getRoot();
        ResultNode resultNode = new ResultNode();
        resultNode.bind(this);
        resultNode.build(root);
        root.fitToChildren();

        render(root.getWidth() + MARGIN, root.getHeight() + MARGIN);
    }

    private void render(int width, int height) {
        Image drawing = new Image(view.getDisplay(), width, height);
        try {
            GC gc = new GC(drawing);
            try {
                gc.setBackground(context.getRoot().getBackgroundColor());
                gc.fillRectangle(0, 0, width, height);
                context.getRoot().paint(gc);
            } finally {
                gc.dispose();
            }

            view.beginRender(width, height);
            view.drawImage(drawing, 0, 0);
            view.endRender();
        } finally {
            drawing.dispose();
        }
    }
}
