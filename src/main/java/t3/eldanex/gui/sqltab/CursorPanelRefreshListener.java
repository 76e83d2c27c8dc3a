/*
 * Selection handler for the Refresh tool item of a SqlBookmarkPanel; each click calls refresh on
 * the panel it was built with.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CursorPanelRefreshListener extends SelectionAdapter {
    final SqlBookmarkPanel panel;

    CursorPanelRefreshListener(SqlBookmarkPanel bookmarkPanel) {
        panel = bookmarkPanel;
        super();
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        panel.refresh();
    }
}
