package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu listener that opens the map-reduce editor for the active tab's collection and query, or
 * else for the collection selected in the connection tree.
 */
class ActiveTabMapReduceListener extends SelectionAdapter {
    final TabOpener appWindow;

    ActiveTabMapReduceListener(MainMenuBuilder builder) {
        this.appWindow = builder.appWindow;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        appWindow.refreshActiveTab();
    }
}
