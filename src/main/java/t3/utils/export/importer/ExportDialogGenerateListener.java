package t3.utils.export.importer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A {@link SelectionAdapter} that triggers the generate action
 * on {@link ExportDialog}.
 */
class ExportDialogGenerateListener extends SelectionAdapter
{
	/**
	 * Forwards a button selection to the dialog's generate action.
	 */
	final ExportDialog dialog;

	ExportDialogGenerateListener(ExportDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		dialog.generate();
	}

}
