package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection handler of the query row's toggle item: shows or hides the projection, sort, skip and
 * limit inputs.
 */
class BaseNode extends SelectionAdapter {

    final CollectionTab tab;

    BaseNode(CollectionTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        tab.setQueryVisible(!tab.queryVisible);
    }
}
