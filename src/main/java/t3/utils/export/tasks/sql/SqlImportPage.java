package t3.utils.export.tasks.sql;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.utils.connman.Connection2;
import app.utils.connman.SqlConnectionHandler;
import eldanex.gui.TabOpener;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingModel;
import t3.utils.export.CollectionMode;
import t3.utils.export.TransferRequest;
import t3.utils.export.imports.ExportItem;
import t3.utils.export.imports.SqlImportItem;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetUtils;
import t3.utils.widgets.tabs.ComboField;
import t3.utils.widgets.tabs.FocusableControl;
import t3.veltavio.connection.SqlConnectionItem;
import t3.veltavio.connection.SqlConnectionSourceAdapter;
import t3.veltavio.dialect.SqlSession;

/**
 * The SQL import tab: the user picks a saved SQL connection and one of its tables, and the import
 * service copies the table's rows, all columns, into a collection of the MongoDB connection.
 */
public class SqlImportPage extends Composite {

    /** A table of the SQL database with the columns that are imported. */
    private record SqlTable(String catalog, String schema, String name, List<String> columns) {
        String label() {
            return (schema != null ? schema + "." : catalog != null ? catalog + "." : "") + name;
        }
    }

    private final Connection2 connection;
    private final List<SqlConnectionItem> sqlConnections;
    private final List<SqlTable> tables = new ArrayList<>();
    private final Combo connectionCombo;
    private final Combo tableCombo;
    private final Text databaseText;
    private final Text collectionText;
    private final Button dropButton;
    private final Label statusLabel;

    SqlImportPage(Composite parent, ComboField tabItem, Connection2 connection, String databaseName, String collectionName) {
        super(parent, SWT.NONE);
        this.connection = connection;
        tabItem.setText("SQL Import");
        setLayout(GridLayoutBuilder.create().numColumns(2).margins(10, 10).build());

        new Label(this, SWT.NONE).setText("SQL connection:");
        connectionCombo = new Combo(this, SWT.READ_ONLY);
        connectionCombo.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        sqlConnections = new ArrayList<>(SqlConnectionHandler.getInstance().getConnections());
        for (SqlConnectionItem item : sqlConnections) {
            connectionCombo.add(item.getName());
        }
        connectionCombo.addListener(SWT.Selection, e -> loadTables(sqlConnections.get(connectionCombo.getSelectionIndex())));

        new Label(this, SWT.NONE).setText("Table:");
        tableCombo = new Combo(this, SWT.READ_ONLY);
        tableCombo.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());

        new Label(this, SWT.NONE).setText("Database:");
        databaseText = new Text(this, SWT.BORDER);
        databaseText.setText(databaseName == null ? "" : databaseName);
        databaseText.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());

        new Label(this, SWT.NONE).setText("Collection:");
        collectionText = new Text(this, SWT.BORDER);
        collectionText.setText(collectionName == null ? "" : collectionName);
        collectionText.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        tableCombo.addListener(SWT.Selection, e -> {
            if (collectionText.getText().isBlank()) {
                collectionText.setText(tables.get(tableCombo.getSelectionIndex()).name());
            }
        });

        dropButton = new Button(this, SWT.CHECK);
        dropButton.setText("Drop the collection before the import");
        dropButton.setLayoutData(GridDataBuilder.create().span(2, 1).build());
        Button startButton = new Button(this, SWT.PUSH);
        startButton.setText("Start import");
        startButton.addListener(SWT.Selection, e -> start());
        statusLabel = new Label(this, SWT.NONE);
        statusLabel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
    }

    public static SqlImportPage create(FocusableControl control, ComboField item, Connection2 connection, String databaseName, String collectionName) {
        return new SqlImportPage(control, item, connection, databaseName, collectionName);
    }

    /** Reads the tables and views of the SQL connection, with their columns, in the background. */
    private void loadTables(SqlConnectionItem item) {
        tableCombo.removeAll();
        tables.clear();
        statusLabel.setText("Reading the tables of " + item.getName() + " ...");
        Thread reader = new Thread(() -> {
            List<SqlTable> found = new ArrayList<>();
            String error = null;
            try (SqlSession session = new SqlConnectionSourceAdapter(item).openSession()) {
                DatabaseMetaData metaData = session.getMetaData();
                try (ResultSet rs = metaData.getTables(session.getConnection().getCatalog(), null, "%", new String[] { "TABLE", "VIEW" })) {
                    while (rs.next()) {
                        found.add(new SqlTable(rs.getString("TABLE_CAT"), rs.getString("TABLE_SCHEM"), rs.getString("TABLE_NAME"), new ArrayList<>()));
                    }
                }
                for (SqlTable table : found) {
                    try (ResultSet rs = metaData.getColumns(table.catalog(), table.schema(), table.name(), "%")) {
                        while (rs.next()) {
                            table.columns().add(rs.getString("COLUMN_NAME"));
                        }
                    }
                }
            } catch (Exception e) {
                Logger.warn(e, "Cannot read the tables of {}", item.getName());
                error = e.getMessage();
            }
            String failure = error;
            WidgetUtils.asyncExec(() -> {
                if (isDisposed()) {
                    return;
                }
                tables.addAll(found);
                found.forEach(table -> tableCombo.add(table.label()));
                statusLabel.setText(failure != null ? "Cannot read the tables: " + failure : found.size() + " table(s)");
            });
        }, "SqlImportPage::tables");
        reader.setDaemon(true);
        reader.start();
    }

    /** Hands the chosen table to the import service, which shows the progress. */
    private void start() {
        String database = databaseText.getText().trim();
        String collection = collectionText.getText().trim();
        if (connection == null || connectionCombo.getSelectionIndex() < 0 || tableCombo.getSelectionIndex() < 0
                || database.isEmpty() || collection.isEmpty()) {
            Dialogs.showError(getShell(), "SQL Import", "Choose the SQL connection, the table, the database and the collection first.");
            return;
        }
        SqlConnectionItem sqlConnection = sqlConnections.get(connectionCombo.getSelectionIndex());
        SqlTable table = tables.get(tableCombo.getSelectionIndex());
        ExportItem.Target target = new ExportItem.Target(connection.getUuid(), database, collection,
                dropButton.getSelection() ? CollectionMode.DROP_EXISTING_COLLECTION : null, new DataMaskingModel());
        SqlImportItem item = new SqlImportItem(sqlConnection.getId(), table.catalog(), table.schema(), table.name(), table.columns(), null, target);
        statusLabel.setText("Importing " + table.label() + " ...");
        TabOpener.getCurrent().getMongoService().getQueryRunner().startImport(new TransferRequest(UUID.randomUUID(), List.of(item)), null,
                () -> WidgetUtils.asyncExec(() -> {
                    if (!isDisposed()) {
                        statusLabel.setText("Import of " + table.label() + " finished");
                    }
                }), false);
    }
}
