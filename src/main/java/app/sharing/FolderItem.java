/*
 * The MongoDB connection container, reading from the ConnectionManager singleton. Its label shows
 * ownership and the count of non-folder connections, for example "My connections (3)" under the
 * local root and "Shared connections (3)" elsewhere.
 */
package app.sharing;

import app.utils.connman.ConnectionManager;
import t3.utils.gui.icons.IconName;

/**
 * Connection folder fed by the ConnectionManager; it accepts only ConnectionNode
 * payloads.
 */
public class FolderItem<T, U> extends ConnectionFolder {
    public FolderItem(BookmarkableItem parent) {
        super(parent, ConnectionManager.getInstance());
    }

    @Override
    public String getName() {
        var name = isRoot() ? "My" : "Shared";

        return name + " connections (" + countConnections() + ")";
    }

    @Override
    public IconName getIcon() {
        return IconName.FolderConnections;
    }

    @Override
    public boolean accepts(MenuBuilder payload) {
        return payload instanceof ConnectionNode;
    }
}
