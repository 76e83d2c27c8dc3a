/*
 * Asks the compare editor to refresh each time the watched widget gains focus.
 */
package app.compare.ui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class FocusRefreshListener extends FocusAdapter {
	final CompareEditor controller;

	FocusRefreshListener(CompareEditor controller) {
		this.controller = controller;
	}

	@Override
	public void focusGained(FocusEvent e) {
		// Event details are ignored.
		controller.refresh();
	}
}
