package t3.utils.widgets;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;

/**
 * Turns the start of editing a cell into an action on its element; the cell itself is never edited in place.
 */
public abstract class ActivationEditingSupport extends EditingSupport
{
    public ActivationEditingSupport(ColumnViewer viewer)
    {
        super(viewer);
    }

    protected abstract void activate(Object element);

    @Override
    protected boolean canEdit(Object element)
    {
        activate(element);
        return false;
    }

    @Override
    protected CellEditor getCellEditor(Object element)
    {
        return null;
    }

    @Override
    protected Object getValue(Object element)
    {
        return element;
    }

    @Override
    protected void setValue(Object element, Object value)
    {
        getViewer().update(element, null);
    }
}
