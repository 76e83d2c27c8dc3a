/*
 * Selection handler that has the connection tree view's application window remove the selected
 * databases.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class WindowActionListener extends SelectionAdapter {
    final ConnectionTreeView window;

    WindowActionListener(ConnectionTreeView window) {
        this.window = window;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
    	window.appWindow.removeSelectedDatabases();
    }
}
