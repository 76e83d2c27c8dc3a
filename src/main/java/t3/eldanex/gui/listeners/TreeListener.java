package t3.eldanex.gui.listeners;

import java.util.List;

import app.utils.connman.Connection2;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.NamedDataSource;

/**
 * A view that follows the connection tree: it is refreshed when the tree's connections change,
 * told when a view's name changes, and closed when what it shows is removed from the tree.
 */
public interface TreeListener {

    /** Called with the tree's connections after they changed. */
    void refresh(List connections);

    /**
     * Returns -1 when this view shows the given database of the given connection, so the tree
     * closes it when that database or one of its collections is removed; 0 otherwise.
     */
    int findIndex(Connection2 connection, String database);

    /** Tells the view that the collection shown under another name (a view) changed. */
    void notifyChange(Connection2 connection, DatabaseNode database, NamedDataSource collection, String view);
}
