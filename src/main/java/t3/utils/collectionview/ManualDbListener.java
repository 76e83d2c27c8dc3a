package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection handler of the run toolbar's copy item: copies the current query to the clipboard.
 */
class ManualDbListener extends SelectionAdapter {

    final CollectionTab tab;

    ManualDbListener(CollectionTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        tab.copyQueryJson();
    }
}
