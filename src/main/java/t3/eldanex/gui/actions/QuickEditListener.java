/*
 * Handles the quick-edit button by recording a telemetry event for the first selected bookmark,
 * which is cast to QueryNode. It makes no change itself, and does nothing when there is no tree or
 * the selection is empty.
 */
package t3.eldanex.gui.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.sharing.QueryNode;
import t3.utils.queries.saved.dialogs.SaveTrigger;
import t3.utils.history.gui.SavedQueriesTab;
import t3.utils.telemetry.Telemetry;

class QuickEditListener extends SelectionAdapter {
    final BookmarkTab owner;

    QuickEditListener(BookmarkTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (owner.bookmarkTree != null) {
            final var bookmarks = owner.bookmarkTree.getSelectedBookmarks();

            if (!bookmarks.isEmpty()) {
                Telemetry.INSTANCE.logEditBookmarkOpenedAndBookmarkEdited(SavedQueriesTab.BOOKMARK_MANAGER, SaveTrigger.QUERIES_QUICK_EDIT_BUTTON, owner.bookmarkTree.getBookmarkInfo((QueryNode) bookmarks.get(0)));
            }
        }
    }
}
