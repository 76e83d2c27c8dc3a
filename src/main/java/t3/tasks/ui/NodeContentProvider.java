package t3.tasks.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Schedules the selected tasks from the context menu.
 */
class NodeContentProvider extends SelectionAdapter {
    final TaskContextMenu menu;

    NodeContentProvider(TaskContextMenu menu) {
        this.menu = menu;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        menu.owner.scheduleSelected();
    }
}
