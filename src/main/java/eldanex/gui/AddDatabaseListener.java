package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Adds a database to the connection selected in the connection tree.
 */
class AddDatabaseListener extends SelectionAdapter {

    final ConnectionTreeView view;

    AddDatabaseListener(ConnectionTreeView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.appWindow.deleteDatabase();
    }
}
