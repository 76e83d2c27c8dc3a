package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection handler of the query box's "Query Options" item.
 */
class KerberosLinkListener extends SelectionAdapter {

    final CollectionTab tab;

    KerberosLinkListener(CollectionTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        tab.openQueryOptions();
    }
}
