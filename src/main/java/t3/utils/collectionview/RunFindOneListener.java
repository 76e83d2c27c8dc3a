package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection handler of the "Run findOne(...)" menu entry: reads a single document for the current
 * query.
 */
class RunFindOneListener extends SelectionAdapter {

    final CollectionTab tab;

    RunFindOneListener(CollectionTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        tab.readSingleDocument();
    }
}
