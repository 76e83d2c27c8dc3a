/*
 * Selection handler that calls showHistory on its SQL tab each time the widget is selected.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadListener extends SelectionAdapter {
    final SqlTab tab;

    ReloadListener(SqlTab sqlTab) {
        tab = sqlTab;
        super();
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        tab.showHistory();
    }
}
