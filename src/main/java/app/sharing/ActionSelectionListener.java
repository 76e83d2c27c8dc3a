/*
 * Adapts a Runnable to SWT selection events: each widgetSelected call runs the stored action,
 * while default selection is left to the adapter's no-op.
 */
package app.sharing;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActionSelectionListener extends SelectionAdapter {
	final Runnable action;
	final TeamSharingPanel panel;
	
	ActionSelectionListener(TeamSharingPanel panel, Runnable action) {
		this.panel = panel;
		this.action = action;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		action.run();
	}
}
