/*
 * Handles the new-query button. It re-selects the tree's current item and asks the tree to add a
 * bookmark there, logging telemetry with the new-query-button trigger only when that add reports
 * success. Nothing happens when there is no tree or no selection.
 */
package t3.eldanex.gui.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.sharing.MenuBuilder;
import t3.utils.queries.saved.dialogs.SaveTrigger;
import t3.utils.history.gui.SavedQueriesTab;
import t3.utils.telemetry.Telemetry;

class NewQueryButtonListener extends SelectionAdapter {
    final BookmarkTab owner;

    NewQueryButtonListener(BookmarkTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (owner.bookmarkTree != null) {
            final MenuBuilder selectedItem = owner.bookmarkTree.getSelection();

            if (selectedItem != null) {
                owner.bookmarkTree.selectItem(selectedItem);
                if (owner.bookmarkTree.addBookmark(selectedItem)) {
                    Telemetry.INSTANCE.logBookmarkAdded(SavedQueriesTab.BOOKMARK_MANAGER, SaveTrigger.NEW_QUERY_BUTTON);
                }
            }
        }
    }
}
