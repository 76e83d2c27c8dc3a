/*
 * On selection, brings the bookmark tree's selected node into view and asks the bookmark manager
 * to add a bookmark for it under the current window's shell. If the save is reported, the new
 * bookmark is then selected in the tree.
 */
package t3.eldanex.gui.actions;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import eldanex.gui.TabOpener;
import t3.eldanex.gui.bookmark.BookmarkEntry;
import t3.eldanex.gui.bookmark.BookmarkManager;
import t3.eldanex.gui.bookmark.OpenTarget;
import app.sharing.MenuBuilder;

/**
 * Selection listener that adds a bookmark for the node selected in the bookmark tree and then selects the new
 * bookmark.
 */
class LockItemListener extends SelectionAdapter {

    final BookmarkTab host;

    LockItemListener(BookmarkTab bookmarkTab) {
        this.host = bookmarkTab;
    }

    /** {@inheritDoc} */
    @Override
    public void widgetSelected(SelectionEvent e) {

        // Without a tree, the click does nothing.
        if (host.bookmarkTree != null) {
            final MenuBuilder node = host.bookmarkTree.getSelection();

            if (node != null) {
                host.bookmarkTree.reveal(node);
            }

            // The holder carries the saved record out of the callback. The selection below only
            // happens if the callback reported a save before addFromItem returned.
            final AtomicReference<BookmarkEntry> created = new AtomicReference<>();
            if (node != null) {
                BookmarkManager.addFromItem(node, TabOpener.getCurrent().getShell(), (saved, rec) -> {
                    if (saved) {
                        created.set(rec);
                    }
                });
            }

            if (created.get() != null) {
                // The record is cast to OpenTarget to read the id that the tree selects by.
                host.bookmarkTree.selectById(((OpenTarget) created.get()).getId());
            }
        }
    }
}
