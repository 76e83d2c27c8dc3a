package t3.utils.collectionview;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Focus handler of the query box: brings the results tab of the collection tab to the front while
 * the query is edited.
 */
class QueryBoxFocusListener extends FocusAdapter {

    final CollectionTab tab;

    QueryBoxFocusListener(CollectionTab tab) {
        this.tab = tab;
    }

    @Override
    public void focusGained(FocusEvent event) {
        tab.activateResultsTab();
    }
}
