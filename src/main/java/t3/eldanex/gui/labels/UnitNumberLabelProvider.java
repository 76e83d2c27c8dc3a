/*
 * Column label provider that shows the tab index of rows backed by a ScriptTab.
 */
package t3.eldanex.gui.labels;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import t3.eldanex.gui.model.ScriptTab;
import t3.eldanex.gui.model.DisplayItem;

public class UnitNumberLabelProvider extends ColumnLabelProvider {

    @Override
    public String getText(Object elem) {
        final DisplayItem item = (DisplayItem)elem;
        // Stays null for any other kind of DisplayItem; a ScriptTab with index 3 shows "3".
        String text = null;
        if (item instanceof ScriptTab) {
            text = Integer.toString(((ScriptTab) item).getIndex());
        }
        return text;
    }

    @Override
    public Color getForeground(Object element) {
        return super.getForeground(element);
    }
}
