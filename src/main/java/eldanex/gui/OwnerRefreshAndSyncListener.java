package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Refreshes the owner first and only then syncs it, so the sync works on fresh data.
 */
class OwnerRefreshAndSyncListener extends SelectionAdapter {
	final ConnectionTreeView view;
	
	OwnerRefreshAndSyncListener(ConnectionTreeView view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		view.refreshOwner();
		view.syncOwner();
	}
}
