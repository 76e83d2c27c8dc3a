/*
 * Refreshes the owning view controller on every selection of the watched widget.
 */
package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionRefreshListener extends SelectionAdapter {
	final ViewController owner;

	SelectionRefreshListener(ViewController owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Event details are ignored.
		owner.refresh();
	}
}
