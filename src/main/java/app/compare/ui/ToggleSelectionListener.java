/*
 * Switches the compare view between tree and list display to match the toggle's state, which is
 * read anew at each selection event.
 */
package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleSelectionListener extends SelectionAdapter {
	final ComparePanelController controller;
	
	ToggleSelectionListener(ComparePanelController panelController) {
		controller = panelController;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
		if (controller.viewModeToggle.isTreeMode()) {
			controller.compareView.showTreeMode();
		} else {
			controller.compareView.showListMode();
		}
	}
}
