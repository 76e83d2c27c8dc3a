package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu listener that opens the statistics tab of the selected database.
 */
class DatabaseStatisticsListener extends SelectionAdapter {
    final TabOpener appWindow;
    final t3.utils.widgets.tabs.Editor host;

    DatabaseStatisticsListener(MainMenuBuilder builder) {
        this.appWindow = builder.appWindow;
        this.host = builder.host;
    }

    DatabaseStatisticsListener(ConnectionTreeView view) {
        this.appWindow = view.appWindow;
        this.host = view.appWindow.getTabGroup();
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        appWindow.openDatabaseStats();
    }
}
