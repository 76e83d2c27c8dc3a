package t3.eldanex.gui.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that toggles the bookmark tab's info pane.
 */
class RefreshListener extends SelectionAdapter {

    /**
     * Bookmark tab whose info pane is toggled by each selection.
     */
    final BookmarkTab host;

    RefreshListener(BookmarkTab bookmarkTab) {
        this.host = bookmarkTab;
    }

    /** {@inheritDoc} */
    @Override public void widgetSelected(SelectionEvent e) {
        // toggle the info pane
        host.toggleInfoPane();
    }
}
