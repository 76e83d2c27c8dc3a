package t3.eldanex.gui.sqlmapping;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import app.utils.gui.ColorFactory;
import t3.utils.sqlexport.ColumnMapping;

/**
 * Columns that are not included are drawn in a blended foreground colour; null keeps the table's
 * default colour.
 */
abstract class GrayedLabelProvider extends ColumnLabelProvider {

    final ColumnMappingSection owner;

    GrayedLabelProvider(ColumnMappingSection owner) {
        this.owner = owner;
    }

    public Color getForeground(Object element) {
        ColumnMapping field = (ColumnMapping) element;
        if (!field.isIncluded()) {
            return ColorFactory.fade(owner.view.viewer.getTable().getForeground(), 100);
        }
        return null;
    }
}
