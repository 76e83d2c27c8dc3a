package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu listener that opens the statistics of the selected database's collections.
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
        appWindow.openAllStats();
    }
}
