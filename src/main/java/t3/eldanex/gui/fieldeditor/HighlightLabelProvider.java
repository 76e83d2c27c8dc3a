/*
 * Base label provider that draws highlighted DataItems in the table's own foreground color faded
 * by 100, and returns null for other items so the viewer's default color applies; subclasses
 * supply the text.
 */
package t3.eldanex.gui.fieldeditor;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import app.utils.gui.ColorFactory;
import t3.utils.migration.DataItem;

abstract class HighlightLabelProvider extends ColumnLabelProvider {
    final MigrationTab owner;

    HighlightLabelProvider(MigrationTab owner) {
        this.owner = owner;
    }

    @Override
    public Color getForeground(Object element) {
        if (((DataItem) element).isHighlighted()) {
            return ColorFactory.fade(owner.panel.treeViewer.getTable().getForeground(), 100);
        }
        return null;
    }
}
