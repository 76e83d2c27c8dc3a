package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Runs the tab's bulk action when the control is selected.
 */
class BulkActionListener extends SelectionAdapter {
    final SqlTab tab;

    BulkActionListener(SqlTab sqlTab) {
        tab = sqlTab;
        super();
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        tab.runBulkAction();
    }
}
