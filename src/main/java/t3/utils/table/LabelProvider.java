package t3.utils.table;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

/**
 * Gives the look of a table cell; each method may return null to keep the column's default.
 */
public interface LabelProvider
{
    String getText(Object element);

    Image getImage(Object element);

    Font getFont(Object element);

    String getToolTipText(Object element);

    Color getBackground(Object element);

    Color getForeground(Object element);
}
