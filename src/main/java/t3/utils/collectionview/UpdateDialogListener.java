package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection handler of the "Show update dialog" toolbar item.
 */
class UpdateDialogListener extends SelectionAdapter {

    final CollectionTab tab;

    UpdateDialogListener(CollectionTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        tab.showUpdateDialog(false);
    }
}
