package eldanex.gui;

import java.util.List;
import java.util.Set;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.connman.Connection2;

/**
 * Disconnects every connection of the connection tree except the selected ones, closing their
 * tabs first.
 */
class DisconnectOthersListener extends SelectionAdapter {

    final ConnectionTreeView view;
    final List<Connection2> connections;
    final Set<Connection2> selected;

    DisconnectOthersListener(ConnectionTreeView view, List<Connection2> connections, Set<Connection2> selected) {
        this.view = view;
        this.connections = connections;
        this.selected = selected;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        for (Connection2 connection : connections) {
            if (!selected.contains(connection)) {
                view.appWindow.getMongoService().disconnect(connection);
            }
        }
        view.refreshAll();
    }
}
