package t3.utils.export.importer;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * A double-click in the table starts the page's import.
 */
class TableDoubleClickListener extends MouseAdapter
{
	final ImportPage page;

	TableDoubleClickListener( ImportPage page )
	{
		this.page = page;
	}

	@Override
	public void mouseDoubleClick( MouseEvent e )
	{
		page.runSelected( );
	}
}
