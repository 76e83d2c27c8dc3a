/*
 * Selection handler that asks the connection tree view's application window to drop the selected
 * database.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ViewListener extends SelectionAdapter {
    final ConnectionTreeView window;

    ViewListener(ConnectionTreeView window) {
        this.window = window;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
    	window.appWindow.dropSelectedDatabase();
    }
}
