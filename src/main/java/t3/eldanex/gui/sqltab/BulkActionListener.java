package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Refreshes the main window's actions when another results tab is selected.
 */
class BulkActionListener extends SelectionAdapter {
    final SqlTab tab;

    BulkActionListener(SqlTab sqlTab) {
        tab = sqlTab;
        super();
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        tab.updateActions();
    }
}
