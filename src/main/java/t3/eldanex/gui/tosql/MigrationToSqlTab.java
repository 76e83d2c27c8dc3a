package t3.eldanex.gui.tosql;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import app.utils.BackgroundTask;
import app.utils.connman.Connection2;
import app.utils.connman.SqlConnectionHandler;
import t3.eldanex.gui.sqlmapping.MigrationPanel;
import t3.eldanex.gui.sqlmapping.SqlMappingTab;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.sqlexport.SqlExportTask;
import t3.utils.sqlexport.mongomappings.SqlMapping;
import t3.utils.sqlexport.source.ContainerType;
import t3.utils.widgets.WidgetUtils;
import t3.utils.widgets.tabs.ComboField;
import t3.utils.widgets.tabs.FocusableControl;
import t3.veltavio.connection.SqlConnectionItem;
import t3.veltavio.dialect.SqlDialect;
import t3.veltavio.dialect.SqlSession;

/**
 * The Migration To SQL tab: an overview where the target SQL server is connected, and one migration
 * panel for each selected MongoDB collection, which maps it to a SQL table and exports it.
 */
public class MigrationToSqlTab extends SqlMappingTab {

    /** The column size of new mappings, as the new mapping dialog proposes it. */
    private static final int DEFAULT_COLUMN_SIZE = 255;

    private final CTabFolder folder;
    private final CTabItem overviewItem;
    private final List<MigrationPanel> panels = new ArrayList<>();
    private final List<SqlConnectionItem> targets = new ArrayList<>();
    private Combo targetCombo;
    private Button connectButton;
    private Label statusLabel;

    /**
     * @param namespaces the selected database and collection names; a database without a collection
     *                   stands for all its collections
     */
    public static MigrationToSqlTab create(FocusableControl parent, ComboField tabItem, Connection2 connection, List namespaces) {
        return new MigrationToSqlTab(parent, connection, namespaces);
    }

    private MigrationToSqlTab(Composite parent, Connection2 connection, List<Pair<String, String>> namespaces) {
        super(parent, SWT.NONE, connection);
        setLayout(new FillLayout());
        folder = new CTabFolder(this, SWT.BOTTOM | SWT.FLAT);
        overviewItem = new CTabItem(folder, SWT.NONE);
        overviewItem.setText("Overview");
        overviewItem.setControl(buildOverview(folder, namespaces));
        for (Pair<String, String> namespace : namespaces) {
            if (namespace.getSecond() != null) {
                addPanel(namespace.getFirst(), namespace.getSecond());
            } else if (connection != null) {
                for (String collection : connection.getDatabase(namespace.getFirst()).listCollectionNames()) {
                    addPanel(namespace.getFirst(), collection);
                }
            }
        }
        folder.setSelection(overviewItem);
    }

    private Composite buildOverview(Composite parent, List<Pair<String, String>> namespaces) {
        Composite overview = new Composite(parent, SWT.NONE);
        overview.setLayout(new GridLayout(3, false));

        new Label(overview, SWT.NONE).setText("Source:");
        Label sourceLabel = new Label(overview, SWT.NONE);
        sourceLabel.setText(connection == null ? "(no connection)" : connection.getDisplayName());
        sourceLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

        new Label(overview, SWT.NONE).setText("Target SQL server:");
        targetCombo = new Combo(overview, SWT.READ_ONLY);
        targetCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        for (SqlConnectionItem item : SqlConnectionHandler.getInstance().getConnections()) {
            targets.add(item);
            targetCombo.add(item.getName() + " (" + item.getDatabaseType().getDisplayName() + ")");
        }
        connectButton = new Button(overview, SWT.PUSH);
        connectButton.setText("Connect");
        connectButton.addListener(SWT.Selection, e -> connectTarget());

        statusLabel = new Label(overview, SWT.NONE);
        statusLabel.setText(targets.isEmpty() ? "Add a SQL connection in the SQL connection manager first." : "Not connected.");
        statusLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));

        Label collectionsLabel = new Label(overview, SWT.NONE);
        collectionsLabel.setText("Collections to migrate (one tab each):");
        collectionsLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
        org.eclipse.swt.widgets.List collections = new org.eclipse.swt.widgets.List(overview, SWT.BORDER | SWT.V_SCROLL);
        collections.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
        for (Pair<String, String> namespace : namespaces) {
            collections.add(namespace.getFirst() + (namespace.getSecond() == null ? "" : "." + namespace.getSecond()));
        }
        return overview;
    }

    private void addPanel(String database, String collection) {
        SqlExportTask task = new SqlExportTask(database, collection);
        task.setMapping(new SqlMapping(collection, ContainerType.COLLECTION, task.getOptions().getNamingConvention(),
            DEFAULT_COLUMN_SIZE));
        CTabItem item = new CTabItem(folder, SWT.NONE);
        item.setText(database + "." + collection);
        MigrationPanel panel = new MigrationPanel(folder, task, this);
        item.setControl(panel);
        panels.add(panel);
    }

    /** Runs once the tab is shown: each panel loads its sample and type mappings. */
    public void initialize() {
        boolean connected = connection != null && connection.isConnected();
        for (MigrationPanel panel : panels) {
            panel.activate(connected);
        }
    }

    /**
     * Connects the chosen SQL server in the background; once connected, every panel's task targets it
     * with its SQL format.
     */
    private void connectTarget() {
        int index = targetCombo.getSelectionIndex();
        if (index < 0) {
            return;
        }
        SqlConnectionItem item = targets.get(index);
        connectButton.setEnabled(false);
        statusLabel.setText("Connecting to " + item.getName() + " ...");
        new BackgroundTask(() -> {
            try {
                SqlSession session = SqlDialect.forFormat(item.getDatabaseType()).connect(item);
                WidgetUtils.asyncExec(this, () -> onConnected(item, session));
            } catch (Exception e) {
                Logger.warn(e, "Could not connect to {}", item.getName());
                WidgetUtils.asyncExec(this, () -> {
                    connectButton.setEnabled(true);
                    statusLabel.setText("Not connected.");
                    Dialogs.showError(getShell(), "Connect Target Server", "Could not connect to " + item.getName(), e);
                });
            }
        }, "Migration To SQL: Connect Target").start();
    }

    private void onConnected(SqlConnectionItem item, SqlSession session) {
        setSqlSession(session);
        connectButton.setEnabled(true);
        statusLabel.setText("Connected to " + item.getName() + ". Select the target database on each collection's tab.");
        for (MigrationPanel panel : panels) {
            panel.getExportService().getOptions().setSqlFormat(item.getDatabaseType());
            panel.getExportService().getOptions().setExportToServer(true);
            panel.getExportService().getOptions().setTargetConnectionId(String.valueOf(item.getId()));
        }
    }

    @Override
    public void showOverview() {
        folder.setSelection(overviewItem);
    }
}
