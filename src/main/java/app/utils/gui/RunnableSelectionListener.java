package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Runs the given action when a menu item of the clipboard text control is chosen.
 */
class RunnableSelectionListener extends SelectionAdapter {
	final ClipboardTextControl owner;
	final Runnable action;

	RunnableSelectionListener(ClipboardTextControl owner, Runnable action) {
		this.owner = owner;
		this.action = action;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		action.run();
	}
}
