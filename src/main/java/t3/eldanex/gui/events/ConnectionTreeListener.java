package t3.eldanex.gui.events;

import app.utils.connman.Connection2;
import t3.eldanex.gui.listeners.TreeListener;

/**
 * A view registered with the connection tree, also told when a database or collection node
 * changes.
 */
public interface ConnectionTreeListener extends TreeListener {

    /** The collection is null when the changed node is a database. */
    void nodeChanged(Connection2 connection, String database, String collection);
}
