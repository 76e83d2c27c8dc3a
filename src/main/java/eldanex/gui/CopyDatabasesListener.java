package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the databases selected in the connection tree.
 */
class CopyDatabasesListener extends SelectionAdapter {

    final ConnectionTreeView view;

    CopyDatabasesListener(ConnectionTreeView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.copyDatabases();
    }
}
