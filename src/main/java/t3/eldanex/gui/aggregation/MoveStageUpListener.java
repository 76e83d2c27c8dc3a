/*
 * Context-menu selection listener that moves its stage up, reaching the composite through the menu
 * listener's view.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MoveStageUpListener extends SelectionAdapter {
    final PipelineStage stage;
    final StageContextMenuListener menu;

    MoveStageUpListener(StageContextMenuListener menu, PipelineStage stage) {
        this.menu = menu;
        this.stage = stage;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {

        // A null stage means nothing was selected when the menu was built, so the click does
        // nothing.
        if (stage != null)
            menu.view.composite.moveStageUp(stage);
    }
}
