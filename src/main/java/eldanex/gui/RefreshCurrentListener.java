/*
 * Refreshes the node currently selected in the connection tree view each time the widget is
 * selected.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshCurrentListener extends SelectionAdapter {
	final ConnectionTreeView view;
	
	RefreshCurrentListener(ConnectionTreeView view) {
		this.view = view;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
        view.refreshSelectedNode();
	}
}
