/*
 * Filters the owner's tree to the folder picked in the folder dropdown, or clears the filter for
 * the first entry, then reloads the bookmark view.
 */
package t3.eldanex.gui.actions;

import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.pmw.tinylog.Logger;

import app.sharing.MenuBuilder;
import t3.utils.gui.dialogs.Dialogs;

class FolderTreeOwner extends SelectionAdapter {
    final ActionHandler owner;

    FolderTreeOwner(ActionHandler owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The first dropdown entry is not a folder, so folder indices are shifted by one
        if (owner.folderDropdown.getSelectionIndex() > 0) {
            MenuBuilder value = null;

            try {
                // Dropdown index 3, for example, reads folder list position 2.
                value = (MenuBuilder) owner.bookmarkView.getFolders().get(owner.folderDropdown.getSelectionIndex() - 1);
            } catch (IndexOutOfBoundsException iex) {
                // When the folder list is shorter than the dropdown, an error is shown and the
                // method returns before changing filters or reloading.
                Logger.debug("Bookmark dropdown filter out of bound");
                Dialogs.showError(owner.getShell(), "Not Available", "The folder selected in the dropdown is not available.");
                return;
            }

            owner.treeViewer.setFilters(new ViewerFilter[]{new FolderFilter(this, value)});
        } else {
            owner.treeViewer.resetFilters();
        }

        owner.bookmarkView.reloadView();
    }
}
