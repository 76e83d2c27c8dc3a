package t3.tasks.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Runs the selected tasks from the context menu.
 */
class AllRolesListener extends SelectionAdapter {
    final TaskContextMenu menu;

    AllRolesListener(TaskContextMenu menu) {
        this.menu = menu;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        menu.owner.runSelected();
    }
}
