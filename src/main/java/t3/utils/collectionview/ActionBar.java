package t3.utils.collectionview;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Focus handler of the sort box: brings the results tab of the collection tab to the front while
 * the sort is edited.
 */
class ActionBar extends FocusAdapter {

    final CollectionTab tab;

    ActionBar(CollectionTab tab) {
        this.tab = tab;
    }

    @Override
    public void focusGained(FocusEvent event) {
        tab.activateResultsTab();
    }
}
