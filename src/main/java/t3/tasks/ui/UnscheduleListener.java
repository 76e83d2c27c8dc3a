package t3.tasks.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Removes the schedule of the selected tasks from the context menu.
 */
class UnscheduleListener extends SelectionAdapter {
    final TaskContextMenu menu;

    UnscheduleListener(TaskContextMenu menu) {
        this.menu = menu;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        menu.owner.unscheduleSelected();
    }
}
