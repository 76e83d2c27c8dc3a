package t3.utils.plan.ui.views;

import org.eclipse.swt.widgets.Composite;

import t3.utils.plan.ui.PlanDiagram;
import t3.utils.plan.ui.StagePanel;

/**
 * Builds the views of one kind of stage for a plan diagram.
 */
public abstract class StageViewFactory {
    private final PlanDiagram diagram;

    protected StageViewFactory(PlanDiagram diagram) {
        this.diagram = diagram;
    }

    public PlanDiagram getDiagram() {
        return diagram;
    }

    public abstract ContentView createContentView(Composite parent);

    public abstract StagePanel createPanel(Composite parent);
}
