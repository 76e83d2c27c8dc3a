package t3.tasks.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Renames the selected entry from the context menu.
 */
class RenameListener extends SelectionAdapter {
    final TaskContextMenu menu;

    RenameListener(TaskContextMenu menu) {
        this.menu = menu;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        menu.owner.renameSelected();
    }
}
