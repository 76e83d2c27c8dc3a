/*
 * On each widget selection, calls onSelectionChanged on the ImportPage passed at construction; the
 * event itself is not inspected.
 */
package t3.utils.export.importer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Passes button selections on to the page's onSelectionChanged.
 */
class ImportPageSelectionListener extends SelectionAdapter
{
	final ImportPage page;

	ImportPageSelectionListener(ImportPage page)
	{
		this.page = page;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		page.onSelectionChanged();
	}
}
