/*
 * Draws a MigrationItem's description column; text, tooltip and background come straight from the
 * item.
 */
package t3.eldanex.gui.fieldeditor;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

class MigrationItemLabelProvider extends ColumnLabelProvider {
    final FieldTreeHost owner;

    MigrationItemLabelProvider(FieldTreeHost owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        MigrationItem item = (MigrationItem) element;
        return item.getDescription();
    }

    @Override
    public String getToolTipText(Object element) {
        MigrationItem item = (MigrationItem) element;
        return item.getTooltip();
    }

    @Override
    public Color getForeground(Object element) {
        MigrationItem item = (MigrationItem) element;
        // A description-specific color wins; when the item has none, its general foreground color
        // is used, and that may itself be null, which leaves the viewer default.
        Color color = item.getDescriptionColor();

        if (color == null) {
            color = item.getForegroundColor();
        }

        return color;
    }

    @Override
    public Color getBackground(Object element) {
        return ((MigrationItem) element).getBackgroundColor();
    }
}
