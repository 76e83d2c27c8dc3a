package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Stage menu action that inserts a new stage before the selected one.
 */
class AddStageBeforeListener extends SelectionAdapter {
    final StageContextMenuListener menu;
    final PipelineStage stage;

    AddStageBeforeListener(StageContextMenuListener menu, PipelineStage stage) {
        this.menu = menu;
        this.stage = stage;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        if (stage != null)
            menu.view.composite.insertStage(stage.getPosition(), true);
    }
}
