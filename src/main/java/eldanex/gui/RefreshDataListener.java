package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Refreshes the data shown in the connection tree view.
 */
class RefreshDataListener extends SelectionAdapter {
    final ConnectionTreeView window;

    RefreshDataListener(ConnectionTreeView window) {
    	this.window = window;
    }

	@Override
	public void widgetSelected(SelectionEvent e) {
		window.refreshData();
	}
}
