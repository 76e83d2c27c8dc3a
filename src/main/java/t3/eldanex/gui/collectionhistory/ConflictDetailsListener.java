/*
 * Handles a button press for a ConflictsPanel by reading the selection in its context's history
 * viewer and asking the panel to calculate conflicts for that row.
 */
package t3.eldanex.gui.collectionhistory;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.store.service.StoreException;
import t3.utils.gui.dialogs.Dialogs;

class ConflictDetailsListener extends SelectionAdapter {

	final ConflictsPanel panel;
	
	ConflictDetailsListener(ConflictsPanel panel) {
		this.panel=panel;
	}
	
	@Override
	public void widgetSelected(SelectionEvent se) {
		//Get the current action to get conflicts for
		IStructuredSelection selection = panel.context.historyViewer.getStructuredSelection();
		if(selection.isEmpty()) {
			Dialogs.showWarning(panel.getShell(), "No action is selected",  "Please select an action from the list to see conflicts.");
		}
		else {
			// Only the first selected element is used, and it must be a ConflictRow; a
			// StoreException is shown as an error dialog instead of propagating.
			ConflictRow action = (ConflictRow)selection.getFirstElement();
			try {
				panel.calculateConflicts(action);
			} catch (StoreException e) {
				Dialogs.showError(panel.getShell(), "Operation error", e);
			}
		}
	}
	
}
