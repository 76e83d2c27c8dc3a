package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the role manager for the database selected in the connection tree.
 */
class ManageRolesListener extends SelectionAdapter {

    final ConnectionTreeView view;

    ManageRolesListener(ConnectionTreeView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.appWindow.openRolesTabForSelection();
    }
}
