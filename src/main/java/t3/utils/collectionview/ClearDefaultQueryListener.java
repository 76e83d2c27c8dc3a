package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection handler of the "Clear default query" menu entry.
 */
class ClearDefaultQueryListener extends SelectionAdapter {

    final CollectionTab tab;

    ClearDefaultQueryListener(CollectionTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        tab.clearDefaultQuery();
    }
}
