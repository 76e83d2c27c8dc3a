/*
 * Selection listener for the last-page toolbar button; it moves its statistics tab to the last
 * page of results.
 */
package t3.eldanex.gui.tabs2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class LastPageListener extends SelectionAdapter {
    final CollectionStatsTab tab;

    LastPageListener(CollectionStatsTab tab) {
        super();
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.goToLastPage();
    }
}
