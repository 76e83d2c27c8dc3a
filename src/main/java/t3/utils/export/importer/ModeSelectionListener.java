/*
 * Maps the insertion-mode combo's text back to the DuplicateMode whose long description equals it
 * and stores that mode on the dialog. Text that matches no mode keeps the previous one, but the
 * dialog is marked dirty either way.
 */
package t3.utils.export.importer;

import java.util.Arrays;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.export.DuplicateMode;

/** SelectionAdapter for {@link DuplicateMode} {@link Combo} */
class ModeSelectionListener extends SelectionAdapter
{
	final ExportDialog dialog;

	ModeSelectionListener(ExportDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		String str = dialog.insertionModeCombo.getText();
		DuplicateMode m = Arrays.stream(DuplicateMode.values())
				.filter(
						i -> i.toLongDescription().equals(str)
				).findFirst().orElse(null);
		if (m != null)
		{
			dialog.insertionMode = m;
		}
		dialog.markDirty();
	}

}
