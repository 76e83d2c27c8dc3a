package t3.utils.widgets;

import java.util.Arrays;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Edits a cell with a read-only drop-down of choices. Subclasses give either the choice methods or, typed, the format
 * methods that the choice methods fall back to.
 */
public abstract class ChoiceEditingSupport<T> extends EditingSupport
{
    private Object[] choices = new Object[0];

    public ChoiceEditingSupport(ColumnViewer viewer)
    {
        super(viewer);
    }

    protected T[] getFormats(Object element)
    {
        throw new UnsupportedOperationException("getChoices or getFormats must be overridden");
    }

    protected T getFormat(Object element)
    {
        throw new UnsupportedOperationException("getCurrentChoice or getFormat must be overridden");
    }

    protected void setFormat(Object element, T value)
    {
        throw new UnsupportedOperationException("applyChoice or setFormat must be overridden");
    }

    protected String describeFormat(T format)
    {
        return String.valueOf(format);
    }

    protected Object[] getChoices(Object item)
    {
        return getFormats(item);
    }

    protected Object getCurrentChoice(Object item)
    {
        return getFormat(item);
    }

    @SuppressWarnings("unchecked")
    protected void applyChoice(Object item, Object choice)
    {
        setFormat(item, (T) choice);
    }

    @SuppressWarnings("unchecked")
    protected String getChoiceLabel(Object choice)
    {
        return describeFormat((T) choice);
    }

    @Override
    protected boolean canEdit(Object element)
    {
        return true;
    }

    @Override
    protected CellEditor getCellEditor(Object element)
    {
        choices = getChoices(element);
        String[] labels = Arrays.stream(choices).map(this::getChoiceLabel).toArray(String[]::new);
        return new ComboBoxCellEditor((Composite) getViewer().getControl(), labels, SWT.READ_ONLY);
    }

    @Override
    protected Object getValue(Object element)
    {
        return Math.max(0, Arrays.asList(choices).indexOf(getCurrentChoice(element)));
    }

    @Override
    protected void setValue(Object element, Object value)
    {
        int index = (Integer) value;
        if (index >= 0 && index < choices.length) {
            applyChoice(element, choices[index]);
        }
    }
}
