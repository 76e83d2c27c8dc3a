package t3.tasks.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Adds a folder from the context menu.
 */
class ManualDbListener extends SelectionAdapter {
    final TaskContextMenu menu;

    ManualDbListener(TaskContextMenu menu) {
        this.menu = menu;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        menu.owner.newFolder();
    }
}
