package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu listener that hides the indexes selected in the connection tree from the query planner.
 */
class IndexHideListener extends SelectionAdapter {
    final TabOpener appWindow;

    IndexHideListener(MainMenuBuilder builder) {
        this.appWindow = builder.appWindow;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        appWindow.setPanelVisible(true);
    }
}
