package app.utils.connman;

import java.util.List;

/**
 * Snapshot of the connection manager's selection, from which its tool items and menus are enabled.
 */
class ConnectionState {
    final boolean editable;
    final boolean anySelection;
    final boolean singleSelection;
    final boolean folderSelected;
    final boolean containsFolder;
    final boolean locked;
    final boolean folderTarget;

    ConnectionState(ConnectionManagerDialog dialog, boolean notConnecting) {
        final List<?> entries = dialog.treeView == null ? List.of() : dialog.treeView.getSelectedConnections();
        // While a connect is running the dialog is not editable.
        editable = notConnecting;
        anySelection = !entries.isEmpty();
        singleSelection = entries.size() == 1;
        folderSelected = singleSelection && ((CollectionNames) entries.get(0)).isFolder();
        containsFolder = entries.stream().anyMatch(e -> ((CollectionNames) e).isFolder());
        // A selected root, which is no entry, is a place for a new folder as a folder is.
        folderTarget = singleSelection || (dialog.treeView != null && dialog.treeView.getSelectedConnection() != null);
        locked = entries.stream().anyMatch(e -> e instanceof MongoConnectionInfo info && info.isReadOnly());
    }
}
