package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the preferences from the connection tree view.
 */
class OwnerOptionsListener extends SelectionAdapter {
	final ConnectionTreeView view;
	
	OwnerOptionsListener(ConnectionTreeView view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		view.showPreferences();
	}
}
