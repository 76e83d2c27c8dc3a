package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Refresh View" handler of a collection tab's query code panel: renders the tab's current query
 * again.
 */
class DocsViewPanel extends SelectionAdapter {
    final CollectionTab2 tab;

    DocsViewPanel(CollectionTab2 tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.refreshResults();
    }
}
