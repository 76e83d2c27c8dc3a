/*
 * Refreshes everything in the connection tree view when the bound widget is selected.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RescanListener extends SelectionAdapter {
	final ConnectionTreeView view;

	RescanListener(ConnectionTreeView view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		view.refreshAll();
	}
}
