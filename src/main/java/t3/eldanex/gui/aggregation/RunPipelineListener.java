package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Stage menu action that runs the whole pipeline.
 */
class RunPipelineListener extends SelectionAdapter {
    final StageContextMenuListener menu;

    RunPipelineListener(StageContextMenuListener menu) {
        this.menu = menu;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        menu.view.composite.runPipeline();
    }
}
