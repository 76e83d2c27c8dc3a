package t3.eldanex.gui.listeners;

import java.util.List;
import java.util.Objects;

import app.utils.connman.Connection2;
import t3.eldanex.gui.events.ConnectionTreeListener;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.NamedDataSource;

/**
 * A collection history tab registered with the connection tree: it follows a rename of its
 * collection, and it is closed when its database is removed.
 */
public interface AlwaysShowAuthDbListener extends ConnectionTreeListener {

    void onCollectionRenamed(Connection2 connection, DatabaseNode database, NamedDataSource collection, String newName);

    Connection2 getConnection();

    String getDatabaseName();

    /** Redraws the tab's label, which shows the collection's name and colour. */
    void refreshTab();

    @Override
    default void notifyChange(Connection2 connection, DatabaseNode database, NamedDataSource collection, String newName) {
        onCollectionRenamed(connection, database, collection, newName);
    }

    @Override
    default void nodeChanged(Connection2 connection, String database, String collection) {
        if (shows(connection, database)) {
            refreshTab();
        }
    }

    /** A history tab keeps its own connection, whatever the tree's list holds. */
    @Override
    default void refresh(List connections) {
    }

    @Override
    default int findIndex(Connection2 connection, String database) {
        return shows(connection, database) ? -1 : 0;
    }

    private boolean shows(Connection2 connection, String database) {
        Connection2 own = getConnection();
        return own != null && connection != null && Objects.equals(own.getId(), connection.getId())
                && Objects.equals(database, getDatabaseName());
    }
}
