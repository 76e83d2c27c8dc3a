package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection handler of the "Set default query" menu entry.
 */
class SetDefaultQueryListener extends SelectionAdapter {

    final CollectionTab tab;

    SetDefaultQueryListener(CollectionTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        tab.saveDefaultQuery();
    }
}
