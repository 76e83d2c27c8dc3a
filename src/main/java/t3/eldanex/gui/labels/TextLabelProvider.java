/*
 * Plain-text column label provider that shows each row's DisplayItem text. The foreground override
 * only defers to the JFace default, and elements that are not DisplayItems fail the cast.
 */
package t3.eldanex.gui.labels;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import t3.eldanex.gui.model.DisplayItem;

public class TextLabelProvider extends ColumnLabelProvider {

    @Override
    public String getText(Object element) {
        return ((DisplayItem)element).getText();
    }

    @Override
    public Color getForeground(Object element) {
        return super.getForeground(element);
    }
}
