package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the view selected in the connection tree view.
 */
class OpenSavedViewListener extends SelectionAdapter {
	final ConnectionTreeView view;
	
	OpenSavedViewListener(ConnectionTreeView view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
        view.openSelectedView();
	}
}
