package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Stage menu action that appends a new stage at the end of the pipeline.
 */
class AddStageListener extends SelectionAdapter {
    final StageContextMenuListener menu;

    AddStageListener(StageContextMenuListener menu) {
        this.menu = menu;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        menu.view.composite.addStageAtEnd(true);
    }
}
