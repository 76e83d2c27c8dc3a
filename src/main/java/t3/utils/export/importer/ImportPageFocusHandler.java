package t3.utils.export.importer;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import eldanex.gui.TabOpener;

/**
 * Propagates focus events on an {@link ImportPage} to the {@link TabOpener}.
 *
 */
class ImportPageFocusHandler extends FocusAdapter
{
	/**
	 * When the page gains focus, the current TabOpener's basic selection is applied to the page's
	 * shell.
	 */
	final ImportPage page;

	ImportPageFocusHandler(ImportPage page)
	{
		this.page = page;
	}

	@Override
	public void focusGained(FocusEvent e)
	{
		TabOpener.getCurrent().onImportTabFocused(page.getShell());
	}
}
