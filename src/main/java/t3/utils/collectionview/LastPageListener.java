package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection handler of the results toolbar's last page item.
 */
class LastPageListener extends SelectionAdapter {

    final CollectionTab tab;

    LastPageListener(CollectionTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        tab.goToLastPage();
    }
}
