package t3.eldanex.gui.events;

import java.util.List;

import app.utils.connman.Connection2;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.NamedDataSource;

/**
 * A tab on one database and collection that follows the connection tree's changes to them.
 */
public interface AlwaysShowAuthDbListener extends ConnectionTreeListener {

    void onViewChanged(Connection2 connection, DatabaseNode database, NamedDataSource collection, String view);

    void onCollectionChanged(Connection2 connection, String database, String collection);

    Connection2 getConnection();

    String getDatabaseName();

    @Override
    default void notifyChange(Connection2 connection, DatabaseNode database, NamedDataSource collection, String view) {
        onViewChanged(connection, database, collection, view);
    }

    @Override
    default void nodeChanged(Connection2 connection, String database, String collection) {
        onCollectionChanged(connection, database, collection);
    }

    /** A tab on one collection keeps its own connection, whatever the tree's list holds. */
    @Override
    default void refresh(List connections) {
    }

    @Override
    default int findIndex(Connection2 connection, String database) {
        Connection2 own = getConnection();
        boolean shown = own != null && connection != null && own.getId().equals(connection.getId())
                && database != null && database.equals(getDatabaseName());
        return shown ? -1 : 0;
    }
}
