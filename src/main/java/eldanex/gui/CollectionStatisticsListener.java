package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu listener that opens the statistics tab of the selected collection.
 */
class CollectionStatisticsListener extends SelectionAdapter {
    final TabOpener appWindow;
    final t3.utils.widgets.tabs.Editor host;

    CollectionStatisticsListener(MainMenuBuilder builder) {
        this.appWindow = builder.appWindow;
        this.host = builder.host;
    }

    CollectionStatisticsListener(ConnectionTreeView view) {
        this.appWindow = view.appWindow;
        this.host = view.appWindow.getTabGroup();
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        appWindow.openStatsTab();
    }
}
