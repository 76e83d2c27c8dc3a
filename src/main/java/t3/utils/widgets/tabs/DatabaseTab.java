package t3.utils.widgets.tabs;

import org.eclipse.swt.widgets.Composite;

import app.utils.connman.Connection2;

/**
 * The content of a tab that works on one database of a connection, both fixed when the tab opens.
 */
public abstract class DatabaseTab extends ItemHandler implements EditorTab {

    protected final Connection2 connection;
    protected final String database;

    protected DatabaseTab(Composite parent, int style, Connection2 connection, String database) {
        super(parent, style);
        this.connection = connection;
        this.database = database;
    }

    @Override
    public Connection2 getConnection() {
        return connection;
    }

    @Override
    public String getDatabaseName() {
        return database;
    }
}
