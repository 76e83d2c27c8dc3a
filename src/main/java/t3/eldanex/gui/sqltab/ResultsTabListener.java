package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.FocusArea;

/**
 * Selecting a results tab makes the results folder the focus area, so keyboard tab switching
 * applies to it.
 */
class ResultsTabListener extends SelectionAdapter {
    final SqlTab tab;

    ResultsTabListener(SqlTab sqlTab) {
        tab = sqlTab;
        super();
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        tab.focusArea = FocusArea.RESULTS_TAB;
    }
}
