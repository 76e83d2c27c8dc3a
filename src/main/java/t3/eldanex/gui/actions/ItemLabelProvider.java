/*
 * Supplies cell text and icons for a JFace viewer. A MenuBuilder element shows its name and the
 * image IconFactory resolves from its icon; any other element gets null for both.
 */
package t3.eldanex.gui.actions;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import app.sharing.MenuBuilder;
import t3.utils.gui.icons.IconFactory;

class ItemLabelProvider extends ColumnLabelProvider {

    final FolderTreePanel owner;

    ItemLabelProvider(FolderTreePanel owner) {
        super();

        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        return element instanceof MenuBuilder ? ((MenuBuilder) element).getName() : null;
    }

    @Override
    public Image getImage(Object element) {
        return element instanceof MenuBuilder ? IconFactory.getImage(((MenuBuilder) element).getIcon()) : null;
    }
}
