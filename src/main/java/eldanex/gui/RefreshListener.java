/*
 * Selection handler that refreshes the connection tree view it holds, passing true to refreshView
 * on every selection.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshListener extends SelectionAdapter {
	
	final ConnectionTreeView window;
	
	RefreshListener(ConnectionTreeView window) {
		this.window = window;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		window.refreshView(true);
	}
}
