package t3.utils.export.importer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A {@link SelectionAdapter} that triggers the apply action
 * on {@link ExportDialog}.
 */
class ExportDialogApplyListener extends SelectionAdapter
{
	/**
	 * Forwards a button selection to the dialog's apply action and adds no checks of its own.
	 */
	final ExportDialog dialog;

	ExportDialogApplyListener(ExportDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		dialog.apply();
	}

}
