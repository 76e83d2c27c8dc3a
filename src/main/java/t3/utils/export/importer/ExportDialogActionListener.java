package t3.utils.export.importer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A {@link SelectionAdapter} that triggers the confirm action
 * on {@link ExportDialog}.
 */
class ExportDialogActionListener extends SelectionAdapter
{
	/**
	 * Forwards a button selection to the dialog's confirm action.
	 */
	final ExportDialog dialog;

	ExportDialogActionListener(ExportDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		dialog.confirm();
	}

}
