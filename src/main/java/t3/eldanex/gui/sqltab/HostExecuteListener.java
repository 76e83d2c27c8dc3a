/*
 * Selection handler that calls explainStatement on the tab its SqlTabHost holds; that tab is read
 * at click time, not at construction.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class HostExecuteListener extends SelectionAdapter {
    final SqlTabHost app;

    HostExecuteListener(SqlTabHost sqlTabHost) {
        app = sqlTabHost;
        super();
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        app.tab.explainStatement();
    }
}
