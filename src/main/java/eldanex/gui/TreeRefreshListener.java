/*
 * Refreshes the connection tree view, passing true to refreshView, whenever the bound widget is
 * selected.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TreeRefreshListener extends SelectionAdapter {
	final ConnectionTreeView view;
	
	TreeRefreshListener(ConnectionTreeView view) {
		this.view = view;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
        view.refreshView(true);
	}
}
