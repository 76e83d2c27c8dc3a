/*
 * Handles a selection by opening the application's search window, reached through the tab's
 * builder.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SearchWindowActionListener extends SelectionAdapter {

    final ConnectionTab tab;

    SearchWindowActionListener(ConnectionTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.tab.builder.appWindow.showSearchWindow();
    }
}
