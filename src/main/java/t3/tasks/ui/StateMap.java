package t3.tasks.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Starts a new task from the context menu.
 */
class StateMap extends SelectionAdapter {
    final TaskContextMenu menu;

    StateMap(TaskContextMenu menu) {
        this.menu = menu;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        menu.owner.newTask();
    }
}
