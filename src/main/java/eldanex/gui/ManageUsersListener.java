package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu listener that opens the user manager for the selected connection or database.
 */
class ManageUsersListener extends SelectionAdapter {
    final TabOpener appWindow;

    ManageUsersListener(MainMenuBuilder builder) {
        this.appWindow = builder.appWindow;
    }

    ManageUsersListener(ConnectionTreeView view) {
        this.appWindow = view.appWindow;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        appWindow.openUsersTabForSelection();
    }
}
