package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection handler of the "Add Document" toolbar item.
 */
class AddDocumentListener extends SelectionAdapter {

    final CollectionTab tab;

    AddDocumentListener(CollectionTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        tab.insertDocument();
    }
}
