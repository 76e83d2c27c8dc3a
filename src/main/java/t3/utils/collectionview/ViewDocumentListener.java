package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection handler of the "View Document" toolbar item.
 */
class ViewDocumentListener extends SelectionAdapter {

    final CollectionTab tab;

    ViewDocumentListener(CollectionTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        tab.viewDocument();
    }
}
