package t3.utils.widgets;

import org.eclipse.jface.viewers.ColumnViewer;

/**
 * Edits a cell with a read-only drop-down of choices. Subclasses give either the choice methods or, typed, the format
 * methods that the choice methods fall back to.
 */
public abstract class ChoiceEditingSupport<T> extends ComboEditingSupport
{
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
    protected final Object[] getItems(Object element)
    {
        return getChoices(element);
    }

    @Override
    protected final Object getSelectedValue(Object element)
    {
        return getCurrentChoice(element);
    }

    @Override
    protected final void setSelectedValue(Object element, Object value)
    {
        applyChoice(element, value);
    }

    @Override
    protected final String getLabel(Object item)
    {
        return getChoiceLabel(item);
    }
}
