/*
 * Opens a SyncDocumentsDialog titled Legend over the restore conflict dialog's shell, passing it
 * five diff categories to display.
 */
package t3.eldanex.gui.collectionhistory;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.compare2.DiffCategory;
import t3.compare2.SyncDocumentsDialog;

class LegendListener extends SelectionAdapter {

	final RestoreConflictDialog dlg;
	
	LegendListener(RestoreConflictDialog dialog) {
		this.dlg=dialog;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		SyncDocumentsDialog syncDlg = new SyncDocumentsDialog(dlg.getShell(),"Legend",
			DiffCategory.NO_DIFF,
			DiffCategory.DIFFERING,
			DiffCategory.MATCH_FIELDS,
			DiffCategory.SOURCE_ONLY,
			DiffCategory.TARGET_ONLY);
		syncDlg.open();
	}
	
}
