/*
 * Column label provider that supplies both a styled cell text and a tooltip by asking the
 * DisplayItem shown in the row for them. Every element it receives must be a DisplayItem, or the
 * casts throw ClassCastException.
 */
package t3.eldanex.gui.labels;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;

import t3.eldanex.gui.model.DisplayItem;

public class StyledTooltipLabelProvider extends ColumnLabelProvider
        implements DelegatingStyledCellLabelProvider.IStyledLabelProvider {

    @Override
    public String getToolTipText(Object element) {
        return ((DisplayItem)element).getToolTipText();
    }

    @Override
    public Color getForeground(Object element) {
        return super.getForeground(element);
    }

    @Override
    public StyledString getStyledText(Object element) {
        return ((DisplayItem)element).getStyledText();
    }
}
