/*
 * Confirms the export page when the widget this mouse listener is attached to is double-clicked.
 */
package t3.utils.export.importer;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class ExportPageDoubleClickListener extends MouseAdapter
{
	final ExportPage page;

	ExportPageDoubleClickListener( ExportPage page )
	{
		this.page = page;
	}

	@Override
	public void mouseDoubleClick( MouseEvent e )
	{
		page.confirm( );
	}
}
