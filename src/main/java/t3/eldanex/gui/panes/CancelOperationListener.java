/*
 * Cancel-button handler: the OperationsPane's selected task, if any, goes to its TaskManager for
 * cancelling; with nothing selected the click is ignored.
 */
package t3.eldanex.gui.panes;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CancelOperationListener extends SelectionAdapter {

	final OperationsPane owner;

	CancelOperationListener(OperationsPane owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.getSelected().ifPresent(task -> owner.controller.cancel(task));
	}

}
