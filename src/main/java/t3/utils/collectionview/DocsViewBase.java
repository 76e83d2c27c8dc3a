package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection handler of the "Restore default query" menu entry.
 */
class DocsViewBase extends SelectionAdapter {

    final CollectionTab tab;

    DocsViewBase(CollectionTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        tab.restoreDefaultQuery();
    }
}
