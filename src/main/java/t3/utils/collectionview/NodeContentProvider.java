package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection handler of the "Run find(...)" menu entry: runs the query from the first page.
 */
class NodeContentProvider extends SelectionAdapter {

    final CollectionTab tab;

    NodeContentProvider(CollectionTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        tab.runQueryPage(tab.currentPageSize, 0);
        tab.logBookmarkRun();
    }
}
