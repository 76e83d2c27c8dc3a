package t3.tasks.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the selected task for editing from the context menu.
 */
class PasswordRevealListener extends SelectionAdapter {
    final TaskContextMenu menu;

    PasswordRevealListener(TaskContextMenu menu) {
        this.menu = menu;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        menu.owner.editSelected();
    }
}
