/*
 * Selection handler for the Refresh tool item of a SqlResultsPanel; each click calls refresh on
 * the panel it was built with.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SqlPanelRefreshListener extends SelectionAdapter {
    final SqlResultsPanel panel;

    SqlPanelRefreshListener(SqlResultsPanel resultsPanel) {
        panel = resultsPanel;
        super();
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        panel.refresh();
    }
}
