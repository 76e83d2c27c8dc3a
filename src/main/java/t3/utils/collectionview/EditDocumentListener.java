package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection handler of the "Edit Document" toolbar item.
 */
class EditDocumentListener extends SelectionAdapter {

    final CollectionTab tab;

    EditDocumentListener(CollectionTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        tab.editDocument();
    }
}
