package t3.eldanex.gui.editor.script.dialogs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.BackgroundTask;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionManager;
import t3.utils.export.core.DatabaseSource;
import t3.utils.export.core.ExportDataSource;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetUtils;

/**
 * Asks for the connection and database that an IntelliShell script runs against, when nothing
 * suitable is selected in the connection tree.
 */
public class DataSourceDialog extends BaseDialog {

    private final Connection2 initialConnection;
    private final List<Connection2> connections = new ArrayList<>();
    private Combo connectionCombo;
    private Combo databaseCombo;
    private Label statusLabel;
    private ExportDataSource dataSource;

    /**
     * @param connection the connection to preselect, or null for the first open one
     */
    public DataSourceDialog(final Shell parent, final Connection2 connection) {
        super(parent);
        this.initialConnection = connection;
        setDialogTitle("Select Data Source");
        setDialogSize(420, 220);
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        final Composite area = (Composite) super.createDialogArea(parent);
        final Composite fields = new Composite(area, SWT.NONE);
        fields.setLayout(GridLayoutBuilder.create().numColumns(2).build());
        fields.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());

        new Label(fields, SWT.NONE).setText("Connection:");
        connectionCombo = new Combo(fields, SWT.DROP_DOWN | SWT.READ_ONLY);
        connectionCombo.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        new Label(fields, SWT.NONE).setText("Database:");
        databaseCombo = new Combo(fields, SWT.DROP_DOWN | SWT.READ_ONLY);
        databaseCombo.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        statusLabel = new Label(area, SWT.NONE);
        statusLabel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());

        for (final Connection2 connection : ConnectionManager.getInstance().getAll()) {
            connections.add(connection);
            connectionCombo.add(connection.getDisplayName());
        }
        connectionCombo.addListener(SWT.Selection, e -> loadDatabases());
        databaseCombo.addListener(SWT.Selection, e -> updateButtons());
        if (connections.isEmpty()) {
            statusLabel.setText("Please connect to a server first.");
        } else {
            final int index = connections.indexOf(initialConnection);
            connectionCombo.select(Math.max(index, 0));
            loadDatabases();
        }
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(final Composite parent) {
        super.createButtonsForButtonBar(parent);
        updateButtons();
    }

    // Database names come from the server, so they are read off the UI thread.
    private void loadDatabases() {
        final Connection2 connection = getSelectedConnection();
        databaseCombo.removeAll();
        updateButtons();
        if (connection == null) {
            return;
        }
        statusLabel.setText("Fetching databases ...");
        new BackgroundTask(() -> {
            List<String> names;
            try {
                names = connection.getKnownDatabaseNames();
            } catch (final Exception e) {
                Logger.error(e);
                names = null;
            }
            final List<String> result = names;
            WidgetUtils.runInUi(databaseCombo, () -> {
                if (databaseCombo.isDisposed() || connection != getSelectedConnection()) {
                    return;
                }
                if (result == null) {
                    statusLabel.setText("Failed to retrieve the databases of " + connection.getDisplayName());
                    return;
                }
                statusLabel.setText("");
                result.forEach(databaseCombo::add);
                if (!result.isEmpty()) {
                    databaseCombo.select(0);
                }
                updateButtons();
            });
        }, "DataSourceDialog - List Databases").start();
    }

    private Connection2 getSelectedConnection() {
        final int index = connectionCombo.getSelectionIndex();
        return index < 0 ? null : connections.get(index);
    }

    private void updateButtons() {
        if (getButton(IDialogConstants.OK_ID) != null) {
            getButton(IDialogConstants.OK_ID).setEnabled(getSelectedConnection() != null && databaseCombo.getSelectionIndex() >= 0);
        }
    }

    @Override
    protected void okPressed() {
        final Connection2 connection = getSelectedConnection();
        if (connection == null || databaseCombo.getSelectionIndex() < 0) {
            return;
        }
        dataSource = new DatabaseSource(connection.getId(), databaseCombo.getText());
        super.okPressed();
    }

    /** The database chosen; null unless the dialog was confirmed. */
    public ExportDataSource getDataSource() {
        return dataSource;
    }
}
