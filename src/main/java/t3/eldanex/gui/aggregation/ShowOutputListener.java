/*
 * Context-menu selection listener that asks the view's composite to run the stage's output, by the
 * index the stage has at click time.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowOutputListener extends SelectionAdapter {
    final PipelineStage stage;
    final StageContextMenuListener menu;

    ShowOutputListener(StageContextMenuListener menu, PipelineStage stage) {
        this.menu = menu;
        this.stage = stage;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {

        // Skipped when the menu was built with no selected stage, since the stage is then null.
        if (stage != null)
            menu.view.composite.runStageOutput(stage.getIndex());
    }
}
