/*
 * Tab-folder selection handler that calls runResults only when the newly selected item is the SQL
 * tab's results tab; any other item is ignored.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ItemSelectListener extends SelectionAdapter {
    final SqlTab tab;

    ItemSelectListener(SqlTab sqlTab) {
        tab = sqlTab;
        super();
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        if (event.item == tab.resultsTab) {
            tab.runResults();
        }
    }
}
