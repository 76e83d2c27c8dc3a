/*
 * Handles a selection by opening the application's message window, reached through the tab's
 * builder.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MessageWindowActionListener extends SelectionAdapter {

    final ConnectionTab tab;

    MessageWindowActionListener(ConnectionTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.tab.builder.appWindow.showMessageWindow();
    }
}
