package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection handler of the results toolbar's refresh item.
 */
class RefreshListener extends SelectionAdapter {

    final CollectionTab tab;

    RefreshListener(CollectionTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        tab.refresh();
    }
}
