/*
 * Forwards any selection on its widget to the holder's viewer, starting a restore through
 * onRestore.
 */
package t3.eldanex.gui.collectionhistory;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class WorkflowSelectionListener extends SelectionAdapter {

	final CollectionPanelHolder holder;
	
	WorkflowSelectionListener(CollectionPanelHolder holder) {
		this.holder=holder;
	}
	
	@Override
	public void widgetSelected(SelectionEvent se) {
		holder.viewer.onRestore();
	}

}
