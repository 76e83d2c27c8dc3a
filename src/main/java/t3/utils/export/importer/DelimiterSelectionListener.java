/*
 * Maps the delimiter combo's text to the delimiter char in the dialog's csvOptions. "Other"
 * enables the free-text field and takes its first character if one has been typed. A named choice
 * uses the matching CsvDelimiter constant and disables the field. In every case the cache is
 * cleared, and the dialog is marked dirty and refreshed.
 */
package t3.utils.export.importer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.export.formatoptions.CsvDelimiter;

/** SelectionAdapter for delimiter selection */
class DelimiterSelectionListener extends SelectionAdapter
{

	final ExportDialog dialog;

	DelimiterSelectionListener(ExportDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		String delim = dialog.delimiterCombo.getText();
		if (delim.equals("Other"))
		{
			dialog.delimiterText.setEnabled(true);
			dialog.delimiterText.setFocus();
			// With an empty field the previous delimiter stays in effect; text such as "|;" gives
			// '|', since only the first character counts.
			if (!dialog.delimiterText.getText().isEmpty())
			{
				dialog.csvOptions.delimiter = dialog.delimiterText.getText()
						.charAt(0);
			}
		}
		else
		{
			// A combo text that matches no case leaves the delimiter unchanged, but still disables
			// the field, clears the cache and refreshes.
			switch (delim)
			{
			case "Comma (,)":
				dialog.csvOptions.delimiter = CsvDelimiter.COMMA
						.getDelimiter();
				break;
			case "Semicolon (;)":
				dialog.csvOptions.delimiter = CsvDelimiter.SEMICOLON
						.getDelimiter();
				break;
			case "Tab (\\t)":
				dialog.csvOptions.delimiter = CsvDelimiter.TAB.getDelimiter();
				break;
			case "Space ( )":
				dialog.csvOptions.delimiter = CsvDelimiter.SPACE.getDelimiter();
				break;
			case "Dot (.)":
				dialog.csvOptions.delimiter = CsvDelimiter.DOT.getDelimiter();
				break;
			case "Ampersand (&)":
				dialog.csvOptions.delimiter = CsvDelimiter.AMPERSAND
						.getDelimiter();
				break;
			case "Dash (-)":
				dialog.csvOptions.delimiter = CsvDelimiter.DASH.getDelimiter();
				break;
			case "Slash (/))":
				dialog.csvOptions.delimiter = CsvDelimiter.SLASH.getDelimiter();
				break;
			}
			dialog.delimiterText.setEnabled(false);
		}
		// The cache is cleared before the refresh, so no content cached under the old delimiter is
		// kept.
		dialog.csvOptions.cache = null;
		dialog.markDirty();
		dialog.refresh();
	}
}
