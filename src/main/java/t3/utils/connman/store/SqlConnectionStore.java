/*
 * Connection store for SQL connection items, kept in list files whose names start with
 * "SQLconnections.v"; on save each item is registered with the shared connection registry.
 */
package t3.utils.connman.store;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Shell;

import t3.veltavio.connection.SqlConnectionItem;
import app.utils.AppPaths;
import t3.utils.crypto.registry.ConnectionRegistry;

public class SqlConnectionStore extends ConnectionStoreBase {

    public SqlConnectionStore() {
        this(null);
    }

    /**
     * The shell may be null, as the no-argument constructor passes; the name prefix and suffix go
     * to the base class.
     */
    public SqlConnectionStore(Shell shell) {
        super(shell, "SQLconnections.v", ".list");
    }

    public SqlConnectionStore(Shell shell, String fileName) {
        super(shell, fileName, ".list");
    }

    @Override
    protected String getFormatChangedMessage() {
        return "The format of the SQL connection settings shared with other tools from your Acme suite has changed. You may still use this application in the current version but you won't be able to see any changes made with tools you already upgraded.";
    }

    @Override
    protected List getLegacyFiles() {
        List paths = new ArrayList<>();
        // Older file names from version 36 down to 19, newest first.
        for (int version = 36; version >= 19; version--) {
            paths.add(AppPaths.getRoamingDirectoryFile("SQLconnections.v" + version + ".list"));
        }
        return paths;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void saveAll(List resources) {
        // Each element must be a SqlConnectionItem; the unchecked cast fails at the first element
        // of another type.
        for (SqlConnectionItem connectionInfo : (List<SqlConnectionItem>) resources) {
            ConnectionRegistry.getInstance().addSqlConnection(connectionInfo);
        }
    }
}
