package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu action that copies the collections selected in the tree view.
 */
class ShowSettingsListener extends SelectionAdapter {

	final ConnectionTreeView w;

	ShowSettingsListener(ConnectionTreeView aWindow) {
		w = aWindow;
	}

	@Override
	public void widgetSelected(SelectionEvent selectionEvent) {
		w.copyCollections();
	}

};
