/*
 * On selection, calls showPreferences on the ConnectionTreeView passed to the constructor; the
 * event itself is not read.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowPreferencesListener extends SelectionAdapter {

	final ConnectionTreeView w;

	ShowPreferencesListener(ConnectionTreeView aWindow) {
		w = aWindow;
	}

	@Override
	public void widgetSelected(SelectionEvent selectionEvent) {

		w.showPreferences();
	}
};
