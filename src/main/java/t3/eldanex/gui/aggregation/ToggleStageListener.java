package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Stage menu action that excludes the selected stage from the pipeline, or includes it again.
 */
class ToggleStageListener extends SelectionAdapter {
    final StageContextMenuListener menu;
    final PipelineStage stage;

    ToggleStageListener(StageContextMenuListener menu, PipelineStage stage) {
        this.menu = menu;
        this.stage = stage;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        if (stage != null)
            menu.view.composite.toggleStage(stage);
    }
}
