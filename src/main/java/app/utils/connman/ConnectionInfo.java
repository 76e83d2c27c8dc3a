package app.utils.connman;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

import t3.model.ItemRecord;

/**
 * The details of a folder of the connection manager: its name and how many folders and
 * connections it holds.
 */
class ConnectionInfo {

    private final Shell shell;
    private final ConnectionManagerBase manager;
    private final ItemRecord record;

    ConnectionInfo(Shell shell, ConnectionManagerBase manager, ItemRecord record) {
        this.shell = shell;
        this.manager = manager;
        this.record = record;
    }

    void open() {
        CollectionNames folder = (CollectionNames) record.getContent();
        List<CollectionNames> children = manager.connectionTree.collectChildren(folder, true);
        long folders = children.stream().filter(CollectionNames::isFolder).count();
        String text = String.format("Name: %s%nFolders: %d%nConnections: %d",
                record.getName(), folders, children.size() - folders);
        MessageDialog.openInformation(shell, "Folder Details", text);
    }
}
