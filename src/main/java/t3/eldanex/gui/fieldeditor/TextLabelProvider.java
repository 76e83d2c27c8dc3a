/*
 * Supplies a FieldTreeNode column's text, foreground color and tooltip directly from the node; a
 * null color leaves the viewer's default color.
 */
package t3.eldanex.gui.fieldeditor;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

class TextLabelProvider extends ColumnLabelProvider {
    final FieldTreePanel owner;

    TextLabelProvider(FieldTreePanel owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        return ((FieldTreeNode) element).getText();
    }

    @Override
    public Color getForeground(Object element) {
        return ((FieldTreeNode) element).getColor();
    }

    @Override
    public String getToolTipText(Object element) {
        return ((FieldTreeNode) element).getTooltip();
    }
}
