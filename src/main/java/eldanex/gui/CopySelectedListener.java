package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import t3.utils.connman.errors.ConnectOptions;

/**
 * Opens the server status charts of one server of the connection selected in the connection tree.
 */
class CopySelectedListener extends SelectionAdapter {

    final ConnectionTreeView view;
    final ConnectOptions server;

    CopySelectedListener(ConnectionTreeView view, ConnectOptions server) {
        this.view = view;
        this.server = server;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.appWindow.openServerChartsFor(server);
    }
}
