/*
 * An EditingSupport that disables editing in its column: canEdit returns false for every element,
 * so JFace opens no cell editor there, and the remaining methods return null or do nothing.
 */
package t3.utils.docsview.editors;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;

public class ColumnEditingSupport extends EditingSupport
{
    public ColumnEditingSupport(ColumnViewer viewer)
    {
        super(viewer);
    }

    @Override
    protected CellEditor getCellEditor(Object element)
    {
        return null;
    }

    @Override
    protected boolean canEdit(Object element)
    {
        return false;
    }

    @Override
    protected Object getValue(Object element)
    {
        return null;
    }

    @Override
    protected void setValue(Object element, Object value)
    {

    }
}
