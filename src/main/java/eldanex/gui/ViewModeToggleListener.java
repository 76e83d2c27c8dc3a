package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Toggles the view mode of the connection tree view: shown or hidden.
 */
class ViewModeToggleListener extends SelectionAdapter {
	final ConnectionTreeView view;

	ViewModeToggleListener(ConnectionTreeView view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		view.toggleTree();
	}
}
