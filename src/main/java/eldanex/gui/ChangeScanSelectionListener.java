package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu handler of a drop target's "Change scan method" item; runs the given action.
 */
class ChangeScanSelectionListener extends SelectionAdapter {
    final Runnable action;

    ChangeScanSelectionListener(DragAndDropComposite owner, Runnable action) {
        this.action = action;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.action.run();
    }
}
