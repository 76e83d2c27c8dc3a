package eldanex.mongodb.app;

import java.util.HashSet;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionCallback;

/**
 * Receives a reconnected connection: puts it in place of the old one in the tree, expanding the
 * paths that were expanded before and selecting the item.
 */
class ReconnectCallback implements ConnectionCallback {

    final HashSet<String> expandedPaths;
    final Object item;
    final AppController mainController;

    ReconnectCallback(AppController mainController, HashSet<String> expandedPaths, Object item) {
        this.mainController = mainController;
        this.expandedPaths = expandedPaths;
        this.item = item;
    }

    @Override
    public void connectionRefreshed(Connection2 oldConnection, Connection2 newConnection) {
        mainController.replaceConnection(oldConnection, newConnection, expandedPaths, item);
    }
}
