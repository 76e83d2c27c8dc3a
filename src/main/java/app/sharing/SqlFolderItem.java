/*
 * The SQL connection container, reading from the SqlConnectionHandler singleton. Its label reads,
 * for example, "My SQL connections (2)" under the local root and "Shared SQL connections (2)"
 * elsewhere, counting non-folder entries only.
 */
package app.sharing;

import app.utils.connman.SqlConnectionHandler;
import t3.utils.gui.icons.IconName;

/**
 * Connection folder fed by the SqlConnectionHandler; it accepts only
 * DefaultingNodeFuture payloads.
 */
public class SqlFolderItem<T, U> extends ConnectionFolder {
    public SqlFolderItem(BookmarkableItem parent) {
        super(parent, SqlConnectionHandler.getInstance());
    }

    @Override
    public String getName() {
        var name = isRoot() ? "My" : "Shared";

        return name + " SQL connections (" + countConnections() + ")";
    }

    @Override
    public IconName getIcon() {
        return IconName.FolderSqlConnections;
    }

    @Override
    public boolean accepts(MenuBuilder payload) {
        return payload instanceof DefaultingNodeFuture;
    }
}
