package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens a direct connection to the replica set member selected in the connection tree.
 */
class OpenDirectConnectionListener extends SelectionAdapter {

    final ConnectionTreeView view;

    OpenDirectConnectionListener(ConnectionTreeView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.appWindow.openReplicaConnection();
    }
}
