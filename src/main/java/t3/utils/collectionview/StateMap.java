package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection handler of the run toolbar's paste item: applies a query taken from the clipboard.
 */
class StateMap extends SelectionAdapter {

    final CollectionTab tab;

    StateMap(CollectionTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        tab.pasteQueryFromClipboard();
    }
}
