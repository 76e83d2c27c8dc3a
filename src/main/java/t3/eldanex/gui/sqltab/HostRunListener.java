/*
 * Selection handler that runs the statement of whichever tab its SqlTabHost holds when the widget
 * is selected.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class HostRunListener extends SelectionAdapter {
    final SqlTabHost app;

    HostRunListener(SqlTabHost sqlTabHost) {
        app = sqlTabHost;
        super();
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        app.tab.runStatement();
    }
}
