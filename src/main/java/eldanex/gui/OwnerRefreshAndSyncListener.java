package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Refreshes the window's actions first and only then shows the content area for the new selection.
 */
class OwnerRefreshAndSyncListener extends SelectionAdapter {
	final ConnectionTreeView view;
	
	OwnerRefreshAndSyncListener(ConnectionTreeView view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		view.appWindow.refreshActions();
		view.openAndRefresh();
	}
}
