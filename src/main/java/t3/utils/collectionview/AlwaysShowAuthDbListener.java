package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection handler of the run toolbar's "Query history" item: opens the query history dialog.
 */
class AlwaysShowAuthDbListener extends SelectionAdapter {

    final CollectionTab tab;

    AlwaysShowAuthDbListener(CollectionTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        tab.openSavedQueries();
    }
}
