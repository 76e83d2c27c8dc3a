package t3.utils.tree.folders;

import java.util.List;

import t3.utils.tree.ConnectionNode2;
import t3.utils.tree.DatabaseNode;

/**
 * A database folder whose items are read from the server the first time they are asked for. By
 * default the database's own load fills it; folders with their own command read their items in
 * {@link #loadItems()}.
 */
public abstract class ItemContainer extends DatabaseContainer {

    protected ItemContainer(String name, ConnectionNode2 parent) {
        super(name, parent);
    }

    @Override
    public List<ConnectionNode2> getChildren() {
        if (!isLoaded()) {
            loadItems();
        }
        return super.getChildren();
    }

    /** Whether the items have been read, or reading them failed so that they stay unknown. */
    public boolean isLoaded() {
        DatabaseNode database = getDatabaseNode();
        return database == null || database.isLoaded() || database.isLoading() || database.isUnavailable();
    }

    /** Reads the items from the server; by default through the database's load. */
    protected void loadItems() {
        DatabaseNode database = getDatabaseNode();
        if (database != null) {
            database.load(loaded -> {
            });
        }
    }

    public int getItemCount() {
        return getChildren().size();
    }

    /** The items can be copied to another database while the database can be read. */
    public boolean isCopyable() {
        DatabaseNode database = getDatabaseNode();
        return database != null && !database.isUnavailable();
    }
}
