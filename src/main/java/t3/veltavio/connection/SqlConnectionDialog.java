package t3.veltavio.connection;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

import app.utils.connman.SqlConnectionHandler;
import t3.utils.connman.store.ConnectionTreeManager;
import t3.veltavio.SqlFormat;

/**
 * Edits a SQL connection: name, server type, host, port, database, user and password. OK writes
 * the fields into the connection item.
 */
public class SqlConnectionDialog extends Dialog {

    private final SqlConnectionItem connectionItem;
    private final boolean isNew;
    private SqlFormat selectedType;
    private List<String> arguments = new ArrayList<>();

    private Text nameText;
    private Combo typeCombo;
    private Text hostText;
    private Spinner portSpinner;
    private Text databaseText;
    private Text userText;
    private Text passwordText;
    private Button savePasswordButton;
    private Button trustCertificateButton;

    private SqlConnectionDialog(Shell parentShell, SqlConnectionItem connectionItem, boolean isNew) {
        super(parentShell);
        this.connectionItem = connectionItem;
        this.isNew = isNew;
        this.selectedType = connectionItem.getDatabaseType();
    }

    public static SqlConnectionDialog create(Shell parentShell, SqlConnectionHandler handler) {
        SqlConnectionItem item = new SqlConnectionItem();
        item.setName("New SQL Connection");
        item.setHost("localhost");
        return new SqlConnectionDialog(parentShell, item, true);
    }

    public static SqlConnectionDialog createForConnection(Shell parentShell, SqlConnectionItem connectionItem, SqlConnectionHandler handler) {
        return new SqlConnectionDialog(parentShell, connectionItem, false);
    }

    public SqlConnectionItem getConnectionItem() {
        return connectionItem;
    }

    /**
     * Driver properties given as key=value; OK adds them to the connection's extra properties.
     */
    public void setArguments(List<String> arguments) {
        this.arguments = arguments == null ? new ArrayList<>() : new ArrayList<>(arguments);
    }

    public void setFolderId(UUID folderId) {
        // As in the MongoDB connection dialog, a connection made outside any folder goes to the local root.
        connectionItem.setParentId(folderId == null ? ConnectionTreeManager.getLocalUuid() : folderId);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(isNew ? "New SQL Connection" : "Edit SQL Connection");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        Composite composite = new Composite(area, SWT.NONE);
        GridLayoutFactory.swtDefaults().numColumns(2).applyTo(composite);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);

        nameText = addText(composite, "Name:", connectionItem.getName(), SWT.BORDER);

        new Label(composite, SWT.NONE).setText("Server type:");
        typeCombo = new Combo(composite, SWT.READ_ONLY);
        for (SqlFormat format : SqlFormat.values()) {
            typeCombo.add(format.getDisplayNameWithLicenseRestriction());
        }
        typeCombo.select(connectionItem.getDatabaseType().ordinal());
        GridDataFactory.fillDefaults().grab(true, false).applyTo(typeCombo);

        hostText = addText(composite, "Host:", connectionItem.getHost(), SWT.BORDER);

        new Label(composite, SWT.NONE).setText("Port:");
        portSpinner = new Spinner(composite, SWT.BORDER);
        portSpinner.setValues(connectionItem.getPort(), 0, 65535, 0, 1, 100);

        databaseText = addText(composite, "Database:", connectionItem.getDatabaseName(), SWT.BORDER);
        userText = addText(composite, "User:", connectionItem.getUsername(), SWT.BORDER);
        passwordText = addText(composite, "Password:", connectionItem.getPassword().reveal(), SWT.BORDER | SWT.PASSWORD);

        new Label(composite, SWT.NONE);
        savePasswordButton = new Button(composite, SWT.CHECK);
        savePasswordButton.setText("Save password");
        savePasswordButton.setSelection(connectionItem.isPasswordSaved());

        new Label(composite, SWT.NONE);
        trustCertificateButton = new Button(composite, SWT.CHECK);
        trustCertificateButton.setText("Trust server certificate (SQL Server)");
        trustCertificateButton.setSelection(connectionItem.isTrustServerCertificate());

        // A new type brings its default port, unless the user already changed the port.
        typeCombo.addListener(SWT.Selection, e -> {
            SqlFormat selected = SqlFormat.values()[typeCombo.getSelectionIndex()];
            if (portSpinner.getSelection() == selectedType.getDefaultPort()) {
                portSpinner.setSelection(selected.getDefaultPort());
            }
            selectedType = selected;
        });
        return area;
    }

    private static Text addText(Composite parent, String label, String value, int style) {
        new Label(parent, SWT.NONE).setText(label);
        Text text = new Text(parent, style);
        text.setText(value == null ? "" : value);
        GridDataFactory.fillDefaults().grab(true, false).hint(280, SWT.DEFAULT).applyTo(text);
        return text;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, isNew ? "Create" : "Save", true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected void okPressed() {
        if (nameText.getText().trim().isEmpty()) {
            nameText.setFocus();
            return;
        }
        connectionItem.setName(nameText.getText().trim());
        connectionItem.setDatabaseType(selectedType);
        connectionItem.setHost(hostText.getText().trim());
        connectionItem.setPort(portSpinner.getSelection());
        connectionItem.setDatabaseName(databaseText.getText().trim());
        connectionItem.setUsername(userText.getText().trim());
        connectionItem.setPassword(passwordText.getText().toCharArray(), savePasswordButton.getSelection());
        connectionItem.setTrustServerCertificate(trustCertificateButton.getSelection());
        for (String argument : arguments) {
            int split = argument.indexOf('=');
            if (split > 0) {
                connectionItem.getExtraProperties().put(argument.substring(0, split).trim(), argument.substring(split + 1).trim());
            }
        }
        super.okPressed();
    }
}
