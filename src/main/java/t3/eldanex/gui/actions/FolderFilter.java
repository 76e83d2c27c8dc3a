package t3.eldanex.gui.actions;

import java.util.Objects;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

import app.sharing.BookmarkableItem;
import app.sharing.MenuBuilder;

/**
 * Viewer filter that always shows its focus item and asks the owner's handler about every other
 * element.
 */
class FolderFilter extends ViewerFilter {

    // The model item that is the focus of the filter; it is always shown.
    final MenuBuilder item;

    final FolderTreeOwner owner;

    FolderFilter(FolderTreeOwner folderTreeViewer, MenuBuilder item) {
        this.owner = folderTreeViewer;
        this.item = item;
    }

    /** {@inheritDoc} */
    @Override
    public boolean select(Viewer viewer, Object parentElement, Object element) {

        // Always show the focus item itself.
        if (element instanceof BookmarkableItem && Objects.equals(item, element)) {
            return true;
        }

        // Otherwise consult with the supplied filter callback.
        return owner.owner.shouldShow(item, (MenuBuilder) element);
    }
}
