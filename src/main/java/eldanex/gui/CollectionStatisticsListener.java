package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu listener that opens the statistics tab of the selected collection.
 */
class CollectionStatisticsListener extends SelectionAdapter {
    final TabOpener appWindow;

    CollectionStatisticsListener(MainMenuBuilder builder) {
        this.appWindow = builder.appWindow;
    }

    CollectionStatisticsListener(ConnectionTreeView view) {
        this.appWindow = view.appWindow;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        appWindow.openStatsTab();
    }
}
