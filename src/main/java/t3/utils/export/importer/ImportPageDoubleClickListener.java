package t3.utils.export.importer;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * A double-click on the page starts its import.
 */
class ImportPageDoubleClickListener extends MouseAdapter
{
	final ImportPage page;

	ImportPageDoubleClickListener( ImportPage page )
	{
		this.page = page;
	}

	@Override
	public void mouseDoubleClick( MouseEvent e )
	{
		page.runSelected( );
	}
}
