package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection handler of the sort row's down button: sets the sort to {_id: -1} and runs the query.
 */
class ConflictStrategy extends SelectionAdapter {

    final CollectionTab tab;

    ConflictStrategy(CollectionTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        tab.setSortText("{_id: -1}");
        tab.runQueryPage(tab.currentPageSize, 0);
    }
}
