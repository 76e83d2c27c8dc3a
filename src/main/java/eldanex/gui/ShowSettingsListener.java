package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu action that delegates to the tree view's settings display.
 */
class ShowSettingsListener extends SelectionAdapter {

	final ConnectionTreeView w;

	ShowSettingsListener(ConnectionTreeView aWindow) {
		w = aWindow;
	}

	@Override
	public void widgetSelected(SelectionEvent selectionEvent) {
		w.showSettings();
	}

};
