/*
 * On selection, calls openServerStatus on the appWindow of the ConnectionTreeView passed to the
 * constructor.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowMainWindowListener extends SelectionAdapter {

	final ConnectionTreeView w;

	ShowMainWindowListener(ConnectionTreeView aWindow) {
		w = aWindow;
	}

	@Override
	public void widgetSelected(SelectionEvent selectionEvent) {
		w.appWindow.openServerStatus();
	}
}
