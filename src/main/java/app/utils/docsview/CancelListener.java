/*
 * Handles a cancel selection. While the view has an operation pending it calls onCleared to cancel
 * it; otherwise it only shows an info dialog saying the server-side operation cannot be cancelled.
 */
package app.utils.docsview;

import t3.utils.docsview.DocsViewBase;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.Dialogs;

public class CancelListener extends SelectionAdapter {
	final DocsViewBase documentsViewBase;
	public CancelListener( DocsViewBase documentsViewBase) {
		this.documentsViewBase = documentsViewBase;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (documentsViewBase.operationPending) {
			this.documentsViewBase.onCleared();
		} else {
			Dialogs.showInfo(documentsViewBase.getShell(), "Cancel operation", "The current server-side operation cannot be cancelled.");
		}
	}
}
