package t3.utils.widgets;

import java.util.Arrays;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Edits a cell with a read-only drop-down of the items that a subclass gives for the element.
 */
public abstract class ComboEditingSupport extends EditingSupport
{
    private Object[] items = new Object[0];

    public ComboEditingSupport(ColumnViewer viewer)
    {
        super(viewer);
    }

    protected abstract Object[] getItems(Object element);

    protected abstract Object getSelectedValue(Object element);

    protected abstract void setSelectedValue(Object element, Object value);

    protected abstract String getLabel(Object item);

    @Override
    protected boolean canEdit(Object element)
    {
        return true;
    }

    @Override
    protected CellEditor getCellEditor(Object element)
    {
        items = getItems(element);
        String[] labels = Arrays.stream(items).map(this::getLabel).toArray(String[]::new);
        return new ComboBoxCellEditor((Composite) getViewer().getControl(), labels, SWT.READ_ONLY);
    }

    @Override
    protected Object getValue(Object element)
    {
        return Math.max(0, Arrays.asList(items).indexOf(getSelectedValue(element)));
    }

    @Override
    protected void setValue(Object element, Object value)
    {
        int index = (Integer) value;
        if (index >= 0 && index < items.length) {
            setSelectedValue(element, items[index]);
            getViewer().update(element, null);
        }
    }
}
