package t3.utils.widgets;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.swt.widgets.Composite;

/**
 * Edits a cell with a check box, keeps which elements are checked and tells the subclass of each change.
 */
public abstract class CheckboxEditingSupport extends EditingSupport
{
    private final Set<Object> checked = new HashSet<>();

    public CheckboxEditingSupport(ColumnViewer viewer)
    {
        super(viewer);
    }

    protected abstract void onCheckChanged(Object element);

    @Override
    protected boolean canEdit(Object element)
    {
        return true;
    }

    @Override
    protected CellEditor getCellEditor(Object element)
    {
        return new CheckboxCellEditor((Composite) getViewer().getControl());
    }

    @Override
    protected Object getValue(Object element)
    {
        return checked.contains(element);
    }

    @Override
    protected void setValue(Object element, Object value)
    {
        boolean check = Boolean.TRUE.equals(value);
        if (check ? checked.add(element) : checked.remove(element)) {
            onCheckChanged(element);
        }
    }
}
