package t3.tasks.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Duplicates the selected tasks from the context menu.
 */
class PreferenceContentProvider extends SelectionAdapter {
    final TaskContextMenu menu;

    PreferenceContentProvider(TaskContextMenu menu) {
        this.menu = menu;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        menu.owner.duplicateSelected();
    }
}
