/*
 * Selection listener bound to one stage: on selection it asks the composite to insert a stage at
 * that stage's position, read at click time rather than when the listener was built.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExpandStageListener extends SelectionAdapter {
    final AggregationComposite tabs;
    final PipelineStage stage;

    ExpandStageListener(AggregationComposite tabs, PipelineStage stage) {
        this.tabs = tabs;
        this.stage = stage;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        tabs.insertStage(stage.position, true);
    }
}
