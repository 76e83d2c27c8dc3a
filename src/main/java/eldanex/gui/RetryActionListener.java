/*
 * Selection handler that delegates straight to the application window, reached through the tree
 * view, to remove whichever databases are selected; it keeps no state beyond that view.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Drops the databases selected in the connection tree.
 */
class RetryActionListener extends SelectionAdapter {

    final ConnectionTreeView window;

    RetryActionListener(ConnectionTreeView window) {
        this.window = window;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.window.appWindow.removeSelectedDatabases();
    }
}
