/*
 * Selection listener that asks the composite to run its stage's input, by the stage index looked
 * up when the click happens.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectStageListener extends SelectionAdapter {

    final AggregationComposite tabs;
    final PipelineStage stage;

    SelectStageListener(AggregationComposite tabs, PipelineStage stage) {
        this.tabs = tabs;
        this.stage = stage;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        tabs.runStageInput(stage.getIndex());
    }
}
