/*
 * View factory whose content view and panel both come from createView as a ShardMergeView.
 */
package t3.utils.plan.ui;

import org.eclipse.swt.widgets.Composite;

import t3.utils.plan.ui.views.StageViewFactory;

public class ShardMergeViewFactory extends StageViewFactory {
    public ShardMergeViewFactory(PlanDiagram diagram) {
        super(diagram);
    }

    /**
     * The parent is ignored and each call returns a new ShardMergeView, so the two factory methods
     * never share an instance.
     */
    public ShardMergeView createView(Composite parent) {
        return new ShardMergeView();
    }

    @Override
    public t3.utils.plan.ui.views.ContentView createContentView(Composite parent) {
        return createView(parent);
    }
    
    @Override
    public StagePanel createPanel(Composite parent) {
        return createView(parent);
    }
}
