package t3.eldanex.gui.selector;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import app.utils.connman.Connection2;
import eldanex.gui.ConnectionSelectorMode;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetUtils;

/**
 * A row with a connection drop-down (the tab's connection and, for a replica set, its members)
 * and a drop-down of that connection's databases, read from the server.
 */
public class ConnectionSelector extends Composite {

    private static final List<String> SYSTEM_DATABASES = List.of("admin", "local", "config");

    private final List<Connection2> connections = new ArrayList<>();
    private final List<String> databaseNames = new ArrayList<>();
    private final boolean includeSystemDatabases;
    private final Combo connectionCombo;
    private final Combo databaseCombo;
    private Connection2 connection;
    private String database;
    private Runnable onConnect;
    private Runnable onDatabaseChanged;

    private ConnectionSelector(Composite parent, ConnectionSelectorMode mode, boolean includeSystemDatabases) {
        super(parent, SWT.NONE);
        this.includeSystemDatabases = includeSystemDatabases;
        setLayout(GridLayoutBuilder.create().numColumns(4).margins(0, 0).build());

        new Label(this, SWT.NONE).setText("Connection:");
        connectionCombo = new Combo(this, SWT.READ_ONLY);
        connectionCombo.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        connectionCombo.addListener(SWT.Selection, e -> onConnectionSelected());

        new Label(this, SWT.NONE).setText("Database:");
        databaseCombo = new Combo(this, SWT.READ_ONLY);
        databaseCombo.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        databaseCombo.addListener(SWT.Selection, e -> onDatabaseSelected());
    }

    /**
     * With ConnectionSelectorMode.NONE the connection drop-down lists only the connections that
     * the owner adds through setConnection.
     */
    public static ConnectionSelector create(Composite parent, Connection2 connection, String database, Runnable onConnect,
            ConnectionSelectorMode mode, boolean includeSystemDatabases) {
        ConnectionSelector selector = new ConnectionSelector(parent, mode, includeSystemDatabases);
        selector.onConnect = onConnect;
        selector.database = database;
        if (connection != null) {
            selector.setActiveConnection(connection);
        }
        return selector;
    }

    /** Adds the connection to the list (once) and selects it, without telling the owner. */
    public void setActiveConnection(Connection2 connection) {
        setConnection(connection);
        this.connection = find(connection);
    }

    /** Adds the connection to the list once; it is selected only when none is yet. */
    public void setConnection(Connection2 connection) {
        if (connection == null) {
            return;
        }
        if (find(connection) == null) {
            connections.add(connection);
        }
        if (this.connection == null) {
            this.connection = find(connection);
        }
    }

    private Connection2 find(Connection2 connection) {
        return connections.stream().filter(c -> Objects.equals(c.getId(), connection.getId())).findFirst().orElse(null);
    }

    /** Reads the selected connection's database names from the server. */
    public void loadData() {
        if (connection == null) {
            return;
        }
        try {
            List<String> names = new ArrayList<>(connection.getDatabaseNames());
            if (!includeSystemDatabases) {
                names.removeAll(SYSTEM_DATABASES);
            }
            synchronized (databaseNames) {
                databaseNames.clear();
                databaseNames.addAll(names);
            }
        } catch (Exception e) {
            Logger.error(e, "Could not read the databases of {}", connection.getDisplayName());
        }
    }

    /** Fills both drop-downs and selects the current connection and database. */
    public void refreshView() {
        WidgetUtils.runIfAlive(this, () -> {
            connectionCombo.removeAll();
            for (Connection2 c : connections) {
                connectionCombo.add(c.getDisplayName());
            }
            connectionCombo.select(connections.indexOf(connection));
            connectionCombo.setEnabled(connections.size() > 1);

            databaseCombo.removeAll();
            synchronized (databaseNames) {
                databaseNames.forEach(databaseCombo::add);
                databaseCombo.select(databaseNames.indexOf(database));
            }
        });
    }

    public void selectDatabase(String database) {
        this.database = database;
        refreshView();
    }

    private void onConnectionSelected() {
        int index = connectionCombo.getSelectionIndex();
        if (index < 0 || connections.get(index) == connection) {
            return;
        }
        connection = connections.get(index);
        loadData();
        refreshView();
        if (onConnect != null) {
            onConnect.run();
        }
    }

    private void onDatabaseSelected() {
        int index = databaseCombo.getSelectionIndex();
        if (index < 0) {
            return;
        }
        database = databaseCombo.getItem(index);
        if (onDatabaseChanged != null) {
            onDatabaseChanged.run();
        }
    }

    public Connection2 getConnection() {
        return connection;
    }

    public String getDatabase() {
        return database;
    }

    public void setOnConnect(Runnable onConnect) {
        this.onConnect = onConnect;
    }

    public void setOnDatabaseChanged(Runnable onDatabaseChanged) {
        this.onDatabaseChanged = onDatabaseChanged;
    }
}
