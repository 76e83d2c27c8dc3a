package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu listener that opens the statistics tab of the selected database.
 */
class DatabaseStatisticsListener extends SelectionAdapter {
    final TabOpener appWindow;

    DatabaseStatisticsListener(ConnectionTreeView view) {
        this.appWindow = view.appWindow;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        appWindow.openDatabaseStats();
    }
}
