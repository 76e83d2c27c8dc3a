package t3.eldanex.gui.fromsql;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bson.Document;
import org.bson.types.Binary;
import org.bson.types.Decimal128;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import com.google.common.util.concurrent.ListenableFuture;
import com.mongodb.client.MongoCollection;

import app.utils.BackgroundTask;
import app.utils.connman.Connection2;
import app.utils.connman.SqlConnectionHandler;
import eldanex.gui.TabOpener;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.widgets.WidgetUtils;
import t3.utils.widgets.tabs.ComboField;
import t3.utils.widgets.tabs.FocusableControl;
import t3.veltavio.connection.SqlConnectionItem;
import t3.veltavio.dialect.SqlDialect;
import t3.veltavio.dialect.SqlSession;
import t3.veltavio.statement.SqlStatementBuilder;

/**
 * The Migration From SQL tab: connects a SQL server, lists the tables of one of its databases, and
 * copies the checked tables into collections of the same name in the target MongoDB database, one
 * document per row.
 */
public class MigrationFromSqlTab extends Composite {

    private static final int BATCH_SIZE = 1000;

    private final UUID connectionId;
    private final String database;
    private final List<SqlConnectionItem> sources = new ArrayList<>();
    private final Combo sourceCombo;
    private final Combo catalogCombo;
    private final CheckboxTableViewer tableViewer;
    private final Button connectButton;
    private final Button runButton;
    private final Label statusLabel;
    private SqlSession session;

    public static MigrationFromSqlTab create(FocusableControl parent, ComboField tabItem, UUID connectionId, String database) {
        return new MigrationFromSqlTab(parent, connectionId, database);
    }

    private MigrationFromSqlTab(Composite parent, UUID connectionId, String database) {
        super(parent, SWT.NONE);
        this.connectionId = connectionId;
        this.database = database;
        setLayout(new GridLayout(3, false));

        new Label(this, SWT.NONE).setText("Source SQL server:");
        sourceCombo = new Combo(this, SWT.READ_ONLY);
        sourceCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        for (SqlConnectionItem item : SqlConnectionHandler.getInstance().getConnections()) {
            sources.add(item);
            sourceCombo.add(item.getName() + " (" + item.getDatabaseType().getDisplayName() + ")");
        }
        connectButton = new Button(this, SWT.PUSH);
        connectButton.setText("Connect");
        connectButton.addListener(SWT.Selection, e -> connectSource());

        new Label(this, SWT.NONE).setText("Source database:");
        catalogCombo = new Combo(this, SWT.READ_ONLY);
        catalogCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        catalogCombo.addListener(SWT.Selection, e -> loadTables());

        Label tablesLabel = new Label(this, SWT.NONE);
        tablesLabel.setText("Tables to copy into the MongoDB database '" + database + "':");
        tablesLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
        tableViewer = CheckboxTableViewer.newCheckList(this, SWT.BORDER | SWT.FULL_SELECTION);
        tableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
        tableViewer.setContentProvider(ArrayContentProvider.getInstance());

        statusLabel = new Label(this, SWT.NONE);
        statusLabel.setText(sources.isEmpty() ? "Add a SQL connection in the SQL connection manager first." : "Not connected.");
        statusLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        runButton = new Button(this, SWT.PUSH);
        runButton.setText("Run Migration");
        runButton.setEnabled(false);
        runButton.addListener(SWT.Selection, e -> runMigration());

        addDisposeListener(e -> closeSession());
    }

    private void connectSource() {
        int index = sourceCombo.getSelectionIndex();
        if (index < 0) {
            // With no source chosen, the SQL connection manager opens; the connection picked there
            // becomes the source.
            SqlSession picked = (SqlSession) TabOpener.getCurrent().getMongoService().getDefaultVeltaVio();
            if (picked == null) {
                return;
            }
            SqlConnectionHandler.getInstance().closeSession(picked);
            sources.add(picked.getConnectionItem());
            sourceCombo.add(picked.getConnectionItem().getName() + " (" + picked.getConnectionItem().getDatabaseType().getDisplayName() + ")");
            sourceCombo.select(sources.size() - 1);
            index = sources.size() - 1;
        }
        SqlConnectionItem item = sources.get(index);
        connectButton.setEnabled(false);
        statusLabel.setText("Connecting to " + item.getName() + " ...");
        new BackgroundTask(() -> {
            try {
                SqlSession opened = SqlDialect.forFormat(item.getDatabaseType()).connect(item);
                List names = opened.getDatabaseNames();
                WidgetUtils.asyncExec(this, () -> {
                    closeSession();
                    session = opened;
                    connectButton.setEnabled(true);
                    catalogCombo.setItems((String[]) names.toArray(new String[0]));
                    statusLabel.setText("Connected to " + item.getName() + ". Choose the source database.");
                });
            } catch (Exception e) {
                Logger.warn(e, "Could not connect to {}", item.getName());
                WidgetUtils.asyncExec(this, () -> {
                    connectButton.setEnabled(true);
                    statusLabel.setText("Not connected.");
                    Dialogs.showError(getShell(), "Connect Source Server", "Could not connect to " + item.getName(), e);
                });
            }
        }, "Migration From SQL: Connect").start();
    }

    /** Lists the tables and views of the chosen database as schema-qualified names. */
    private void loadTables() {
        List<String> tables = new ArrayList<>();
        String catalog = catalogCombo.getText();
        try {
            session.useDatabase(catalog);
            try (ResultSet rs = session.getMetaData().getTables(session.getConnection().getCatalog(), session.getConnection().getSchema(), "%", new String[] { "TABLE", "VIEW" })) {
                while (rs.next()) {
                    String schema = rs.getString("TABLE_SCHEM");
                    tables.add(schema == null ? rs.getString("TABLE_NAME") : schema + "." + rs.getString("TABLE_NAME"));
                }
            }
        } catch (Exception e) {
            Dialogs.showError(getShell(), "List Tables", "Could not list the tables of " + catalog, e);
        }
        tableViewer.setInput(tables);
        runButton.setEnabled(!tables.isEmpty() && connectionId != null);
    }

    private void runMigration() {
        List<String> tables = new ArrayList<>();
        for (Object checked : tableViewer.getCheckedElements()) {
            tables.add((String) checked);
        }
        if (tables.isEmpty() || session == null) {
            Dialogs.showError(getShell(), "Migration From SQL", "Connect a source server and check the tables to copy first.");
            return;
        }
        SqlSession source = session;
        runButton.setEnabled(false);
        statusLabel.setText("Copying " + tables.size() + " table(s) ...");
        // The connect shows its progress dialog, so it starts on the UI thread.
        ListenableFuture connecting = TabOpener.getCurrent().getMongoService().connectAsync(connectionId, false);
        new BackgroundTask(() -> {
            try {
                if (connecting == null) {
                    throw new IllegalStateException("The target MongoDB connection is not in the connection manager.");
                }
                Connection2 target = (Connection2) connecting.get();
                long total = 0;
                for (String table : tables) {
                    total += copyTable(source, table, target);
                }
                long copied = total;
                WidgetUtils.asyncExec(this, () -> {
                    runButton.setEnabled(true);
                    statusLabel.setText(copied + " rows copied into '" + database + "'.");
                });
            } catch (Exception e) {
                Logger.error(e, "Migration from SQL failed");
                WidgetUtils.asyncExec(this, () -> {
                    runButton.setEnabled(true);
                    statusLabel.setText("Migration failed.");
                    Dialogs.showError(getShell(), "Migration From SQL", "The migration failed.", e);
                });
            }
        }, "Migration From SQL: Copy Tables").start();
    }

    /** Copies the rows of one table into the collection named after it; returns the number of rows. */
    private long copyTable(SqlSession source, String qualifiedName, Connection2 target) throws SQLException {
        SqlStatementBuilder builder = new SqlStatementBuilder(source.getConnectionItem().getDatabaseType());
        int dot = qualifiedName.indexOf('.');
        String table = qualifiedName.substring(dot + 1);
        String quoted = dot < 0 ? builder.quote(table) : builder.quote(qualifiedName.substring(0, dot)) + "." + builder.quote(table);
        MongoCollection<Document> collection = target.getDatabase(database).getCollection(table);
        long count = 0;
        try (Statement statement = source.getConnection().createStatement();
                ResultSet rs = statement.executeQuery("SELECT * FROM " + quoted)) {
            ResultSetMetaData meta = rs.getMetaData();
            List<Document> batch = new ArrayList<>();
            while (rs.next()) {
                Document document = new Document();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    document.put(meta.getColumnLabel(i), toBsonValue(rs.getObject(i)));
                }
                batch.add(document);
                count++;
                if (batch.size() == BATCH_SIZE) {
                    collection.insertMany(batch);
                    batch.clear();
                }
            }
            if (!batch.isEmpty()) {
                collection.insertMany(batch);
            }
        }
        return count;
    }

    /** JDBC values the MongoDB driver cannot store as they are become their BSON counterparts. */
    private static Object toBsonValue(Object value) throws SQLException {
        if (value instanceof java.sql.Timestamp || value instanceof java.sql.Date) {
            return new java.util.Date(((java.util.Date) value).getTime());
        } else if (value instanceof java.time.LocalDateTime) {
            return java.util.Date.from(((java.time.LocalDateTime) value).toInstant(java.time.ZoneOffset.UTC));
        } else if (value instanceof BigDecimal) {
            return new Decimal128((BigDecimal) value);
        } else if (value instanceof Short || value instanceof Byte) {
            return ((Number) value).intValue();
        } else if (value instanceof Float) {
            return Double.valueOf(value.toString());
        } else if (value instanceof byte[]) {
            return new Binary((byte[]) value);
        } else if (value instanceof Blob) {
            Blob blob = (Blob) value;
            return new Binary(blob.getBytes(1, (int) blob.length()));
        } else if (value instanceof Clob) {
            Clob clob = (Clob) value;
            return clob.getSubString(1, (int) clob.length());
        } else if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        return value.toString();
    }

    private void closeSession() {
        if (session != null) {
            try {
                session.close();
            } catch (Exception e) {
                Logger.warn(e, "Could not close the SQL session");
            }
            session = null;
        }
    }
}
