/*
 * When the results area gains focus, the main window resets its actions for this shell and the tab
 * records RESULTS_TAB as its focus area.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.utils.gui.FocusArea;

class ResultsFocusListener extends FocusAdapter {
    final SqlTab tab;

    ResultsFocusListener(SqlTab sqlTab) {
        tab = sqlTab;
        super();
    }

    @Override
    public void focusGained(FocusEvent e) {
        tab.appWindow.resetActions(tab.getShell());
        tab.focusArea = FocusArea.RESULTS_TAB;
    }
}
