/*
 * On selection, moves the tab's focus level to the results tab and then lays out the tab again, so
 * the new layout sees the updated focus.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.FocusArea;

class ResultsTabListener extends SelectionAdapter {

    final CollectionTab2 tab;

    ResultsTabListener(CollectionTab2 tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        tab.focusLevel = FocusArea.RESULTS_TAB;
        tab.updateLayout();
    }
}
