package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Stage menu action that moves the selected stage one place down.
 */
class MoveStageDownListener extends SelectionAdapter {
    final StageContextMenuListener menu;
    final PipelineStage stage;

    MoveStageDownListener(StageContextMenuListener menu, PipelineStage stage) {
        this.menu = menu;
        this.stage = stage;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        if (stage != null)
            menu.view.composite.moveStageDown(stage);
    }
}
