package t3.utils.widgets;

import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;

/**
 * Styled label provider for rows that may not be selectable just now; those rows are drawn greyed.
 */
public abstract class BaseNode extends StyledCellLabelProvider
{
    protected abstract StyledString getStyledText(Object element);

    protected boolean isSelectable(Object element)
    {
        return true;
    }

    @Override
    public void update(ViewerCell cell)
    {
        Object element = cell.getElement();
        StyledString text = getStyledText(element);
        cell.setText(text.getString());
        cell.setStyleRanges(text.getStyleRanges());
        cell.setForeground(isSelectable(element) ? null : cell.getControl().getDisplay().getSystemColor(SWT.COLOR_GRAY));
        super.update(cell);
    }
}
