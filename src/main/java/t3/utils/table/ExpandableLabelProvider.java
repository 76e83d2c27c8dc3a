package t3.utils.table;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * Column label provider for tree and table rows whose subclasses change the text and colour; the normal foreground is
 * the list's system colour.
 */
public class ExpandableLabelProvider extends ColumnLabelProvider
{
    @Override
    public Color getForeground(Object element)
    {
        return Display.getDefault().getSystemColor(SWT.COLOR_LIST_FOREGROUND);
    }
}
