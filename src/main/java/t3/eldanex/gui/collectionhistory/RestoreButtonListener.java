/*
 * Opens the restore conflict dialog for a collection viewer whose restore manager has a pending
 * request. It then either runs the restore with the dialog's choices or re-enables the restore
 * item and refreshes the history view.
 */
package t3.eldanex.gui.collectionhistory;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.connman.Connection2;
import t3.utils.widgets.WidgetUtils;
import t3.utils.widgets.tabs.ComboField;

class RestoreButtonListener extends SelectionAdapter {

	final CollectionViewer viewer;
	final Connection2 connection;
	
	RestoreButtonListener(CollectionViewer tab, Connection2 connection) {
		this.viewer=tab;
		this.connection=connection;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (viewer.isDisposed()) {
			return;
		}
		
		ComboField editField = viewer.getItem();
		if(WidgetUtils.isNullOrDisposed(editField)) {
			return;
		}

		// Acts only when this viewer's tab is the editor's active one and its restore manager is
		// active. The manager is marked inactive before the dialog opens, so a second press finds
		// it inactive and does nothing.
		if (editField.getHandler().equals(viewer.getEditor().getActiveField().getHandler())) {
			if (viewer.restoreManager.isActive()) {
				viewer.restoreManager.setActive(false);
				RestoreConflictDialog dlg = 
					new RestoreConflictDialog(
						viewer.getShell(),
						viewer.getCollectionName(),
						connection,
						viewer.restoreManager.getRequest().sourceCollection,
						viewer.restoreManager.getRequest().targetCollection,
						viewer.restoreManager.getRequest().restoreSource,
						viewer.restoreManager.getRequest().collectionHistory);
				
				if (dlg.open() == Window.OK) {
					viewer.restoreManager.restore(
							dlg.getApplyScope(), dlg.getSelectedStrategy(),
							dlg.getSkippedDocuments(),
							dlg.getInsertedDocuments(),
							dlg.getUpdatedDocuments())
					.thenAccept(v -> viewer.restoreManager.getRequest().onDone.run())
					.exceptionally(e1 -> {
						viewer.restoreManager.getRequest().onError.accept(e1);
						return null;
					});
				} else {
					// On cancel the manager stays inactive; the restore item is re-enabled and the
					// history view and buttons are refreshed.
					viewer.restoreItem.setEnabled(true);
					viewer.historyViewer
							.refresh();
					viewer.updateButtons();
				}
			}
		}
	}
}
