/*
 * On a widget selection, makes the given CellEditor2 fire its apply-value event and then
 * deactivates it, so the value is applied before the editor closes.
 */
package t3.utils.export.importer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ApplyEditorSelectionListener extends SelectionAdapter
{
	final CellEditor2 editor;

	ApplyEditorSelectionListener( CellEditor2 editor )
	{
		this.editor = editor;
	}

	@Override
	public void widgetSelected( SelectionEvent e )
	{
		editor.fireApplyEditorValue( );
		editor.deactivate( );
	}
}
