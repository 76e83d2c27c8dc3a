/*
 * Selection handler that calls explainStatement on its SQL tab each time the widget is selected.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExecuteListener extends SelectionAdapter {
    final SqlTab tab;

    ExecuteListener(SqlTab sqlTab) {
        tab = sqlTab;
        super();
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        tab.explainStatement();
    }
}
