package t3.utils.widgets;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * Label provider of a tree's value column; a value's full text is also its tooltip, as long values
 * are cut off by the column.
 */
public abstract class ValueColumnLabelProvider extends ColumnLabelProvider
{
    @Override
    public String getToolTipText(Object element)
    {
        return getText(element);
    }
}
