package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu listener that opens the statistics of the selected collection.
 */
class ShowCollectionStatsListener extends SelectionAdapter {
    final TabOpener appWindow;

    ShowCollectionStatsListener(MainMenuBuilder builder) {
        this.appWindow = builder.appWindow;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        appWindow.openStatsTab();
    }
}
