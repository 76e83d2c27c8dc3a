/*
 * Forwards every selection event on its widget to ActionHandler.fireSelection and ignores the
 * event's details.
 */
package t3.eldanex.gui.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class BookmarkSelectionListener extends SelectionAdapter {

	final ActionHandler actionHandler;

	BookmarkSelectionListener(ActionHandler b) {
		actionHandler = b;
	}

	@Override
	public void widgetSelected(SelectionEvent selectionEvent) {
		actionHandler.fireSelection();
	}
}
