package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection handler of the "Show delete dialog" toolbar item.
 */
class DeleteDialogListener extends SelectionAdapter {

    final CollectionTab tab;

    DeleteDialogListener(CollectionTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        tab.showDeleteDialog(false);
    }
}
