package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Stage menu action that copies the pipeline as an aggregate call of the shell.
 */
class CopyQueryListener extends SelectionAdapter {
    final StageContextMenuListener menu;

    CopyQueryListener(StageContextMenuListener menu) {
        this.menu = menu;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        menu.view.composite.copyQuery();
    }
}
