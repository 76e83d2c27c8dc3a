/*
 * Adapts a Runnable to an SWT selection listener, running the action on every selection event that
 * the attached widget fires.
 */
package t3.common.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunnableSelectionListener extends SelectionAdapter {

	final Runnable action;
	final CountdownDialog dialog;

	RunnableSelectionListener(CountdownDialog dialog, Runnable action) {
		this.dialog = dialog;
		this.action = action;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		action.run();
	}
}
