/*
 * On selection, calls editCollection on the appWindow of the ConnectionTreeView it was built with.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowAboutListener extends SelectionAdapter {

	final ConnectionTreeView w;

	ShowAboutListener(ConnectionTreeView aWindow) {
		w = aWindow;
	}

	@Override
	public void widgetSelected(SelectionEvent selectionEvent) {
		w.appWindow.editCollection();
	}
}
