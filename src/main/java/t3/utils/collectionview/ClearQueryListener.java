package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection handler of the query box's clear item: resets every query input to its default.
 */
class ClearQueryListener extends SelectionAdapter {

    final CollectionTab tab;

    ClearQueryListener(CollectionTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        tab.resetQueryFields();
    }
}
