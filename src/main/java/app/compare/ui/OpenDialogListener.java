/*
 * Selection listener that opens a new SyncDocumentsDialog, parented to the AuthSettings shell,
 * each time it fires. The dialog's result is not read.
 */
package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.compare2.SyncDocumentsDialog;

class OpenDialogListener extends SelectionAdapter {
	final AuthSettings	owner;

	OpenDialogListener( AuthSettings owner ) {

		this.owner = owner;
	}

	@Override
	public void widgetSelected( SelectionEvent e ) {

		SyncDocumentsDialog dialog = new SyncDocumentsDialog( owner.getShell() );
		dialog.open();
	}
}
