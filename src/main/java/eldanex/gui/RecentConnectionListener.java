package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.connman.ConnectionOrigin;
import app.utils.connman.MongoConnectionInfo;

/**
 * Entry of the connect tool item's recent connections menu; connects to its connection and shows
 * it in the tree.
 */
class RecentConnectionListener extends SelectionAdapter {

    final MongoConnectionInfo info;

    RecentConnectionListener(ConnectMenuListener owner, MongoConnectionInfo info) {
        this.info = info;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        GlobalToolbar.appWindow.getMongoService().connectWithOrigin(info.getId(), true, ConnectionOrigin.RECENT_CONNECTION);
    }
}
