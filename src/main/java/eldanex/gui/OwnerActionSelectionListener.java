/*
 * Calls openSelectionTarget on the owning connection tree view each time the listened-to widget is
 * selected.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OwnerActionSelectionListener extends SelectionAdapter {
	final ConnectionTreeView owner;
	OwnerActionSelectionListener(ConnectionTreeView owner) {
		this.owner = owner;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.openSelectionTarget();
	}
}
