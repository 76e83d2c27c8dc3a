/*
 * Runs the given action on each selection event; the connection tree view passed in is only
 * stored, not consulted.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunnableSelectionListener extends SelectionAdapter {
	final ConnectionTreeView view;
	final Runnable action;

	RunnableSelectionListener(ConnectionTreeView view, Runnable action) {
		this.view = view;
		this.action = action;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		action.run();
	}
}
