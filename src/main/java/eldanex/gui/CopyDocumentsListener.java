package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import t3.utils.connman.errors.ConnectOptions;

/**
 * Opens the build info of one server of the connection selected in the connection tree.
 */
class CopyDocumentsListener extends SelectionAdapter {

    final ConnectionTreeView view;
    final ConnectOptions server;

    CopyDocumentsListener(ConnectionTreeView view, ConnectOptions server) {
        this.view = view;
        this.server = server;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.appWindow.openServerInfoFor(server);
    }
}
