/*
 * Opens the statistics tab through the connection tree view's app window whenever the widget is
 * selected.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OwnerDisplayListener extends SelectionAdapter {
	final ConnectionTreeView view;
	
	OwnerDisplayListener(ConnectionTreeView view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
        view.appWindow.openStatsTab();
	}
}
