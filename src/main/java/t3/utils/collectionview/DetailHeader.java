package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection handler of the query box's multi-line editor item.
 */
class DetailHeader extends SelectionAdapter {

    final CollectionTab tab;

    DetailHeader(CollectionTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        tab.openQueryJsonEditor();
    }
}
