package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu listener that opens the current operations of the selected connection.
 */
class CurrentOperationsListener extends SelectionAdapter {
    final TabOpener appWindow;
    final t3.utils.widgets.tabs.Editor host;

    CurrentOperationsListener(MainMenuBuilder builder) {
        this.appWindow = builder.appWindow;
        this.host = builder.host;
    }

    CurrentOperationsListener(ConnectionTreeView view) {
        this(view.appWindow.getActionBar());
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // The active collection page, when there is one, gives the connection, database and collection.
        if (host.getSelectedItem() instanceof t3.utils.widgets.tabs.CollectionHandler page) {
            appWindow.openCurrentOps(host, page.getConnection(), page.getDatabaseName(), page.getCollectionName());
        }
    }
}
