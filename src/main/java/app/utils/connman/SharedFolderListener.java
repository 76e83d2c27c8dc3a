package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.sharing.service.dialogs.NodeContentProvider;

/**
 * Adds a team shared folder from the connection manager's toolbar.
 */
class SharedFolderListener extends SelectionAdapter {

    final ConnectionManagerDialog owner;

    SharedFolderListener(ConnectionManagerDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        new NodeContentProvider().addFolder("Connection manager");
        owner.refreshTree();
    }
}
