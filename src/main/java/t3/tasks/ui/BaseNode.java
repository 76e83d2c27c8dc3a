package t3.tasks.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Deletes the selected entries from the context menu.
 */
class BaseNode extends SelectionAdapter {
    final TaskContextMenu menu;

    BaseNode(TaskContextMenu menu) {
        this.menu = menu;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        menu.owner.deleteSelected();
    }
}
