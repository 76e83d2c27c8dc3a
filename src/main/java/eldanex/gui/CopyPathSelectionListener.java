package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu handler of a drop target's "Copy ... path" item; runs the copy action when there is one.
 */
class CopyPathSelectionListener extends SelectionAdapter {
    final Runnable action;

    CopyPathSelectionListener(DragAndDropComposite owner, Runnable action) {
        this.action = action;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The menu item is created even when no copy action was given.
        if (this.action != null) {
            this.action.run();
        }
    }
}
