/*
 * Labels each tree row with the icon and title of its FieldTreeNode; every element given to it
 * must be a FieldTreeNode, or the cast fails.
 */
package t3.eldanex.gui.fieldeditor;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

class ItemLabelProvider extends ColumnLabelProvider {
    final FieldTreePanel owner;

    ItemLabelProvider(FieldTreePanel owner) {
        this.owner = owner;
    }

    @Override
    public Image getImage(Object element) {
        return ((FieldTreeNode) element).getIcon();
    }

    @Override
    public String getText(Object element) {
        return ((FieldTreeNode) element).getTitle();
    }
}
