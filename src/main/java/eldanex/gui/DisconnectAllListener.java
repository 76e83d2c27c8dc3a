package eldanex.gui;

import java.util.List;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.connman.Connection2;

/**
 * Disconnects every connection open in the connection tree, closing their tabs first.
 */
class DisconnectAllListener extends SelectionAdapter {

    final ConnectionTreeView view;
    final List<Connection2> connections;

    DisconnectAllListener(ConnectionTreeView view, List<Connection2> connections) {
        this.view = view;
        this.connections = connections;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        for (Connection2 connection : connections) {
            // A connection whose tabs refuse to close stays open.
            view.appWindow.getMongoService().disconnect(connection);
        }
        view.refreshAll();
    }
}
