/*
 * Selection handler that calls runStatement on its SQL tab each time the widget is selected.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunActionListener extends SelectionAdapter {
    final SqlTab tab;

    RunActionListener(SqlTab sqlTab) {
        tab = sqlTab;
        super();
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        tab.runStatement();
    }
}
