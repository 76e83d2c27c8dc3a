package app.utils.connman;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.Dialogs;

/**
 * Exports the chosen connections of the connection manager as connection strings; passwords are
 * left out unless the user asks for them, and the result is saved to a file.
 */
class ExportDialog extends BaseDialog {

    private final ConnectionManagerBase manager;
    private final List<CollectionNames> entries = new ArrayList<>();
    private Button includeSecretsButton;
    private Text preview;

    ExportDialog(Shell parent, ConnectionManagerBase manager) {
        super(parent, true);
        this.manager = manager;
    }

    void setEntries(Collection entries) {
        this.entries.clear();
        this.entries.addAll(entries);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Export Connections");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        new Label(area, SWT.NONE).setText(entries.size() + " connection(s) will be exported:");
        preview = new Text(area, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.widthHint = 600;
        data.heightHint = 250;
        preview.setLayoutData(data);
        includeSecretsButton = new Button(area, SWT.CHECK);
        includeSecretsButton.setText("Include passwords");
        includeSecretsButton.addListener(SWT.Selection, e -> preview.setText(export()));
        preview.setText(export());
        return area;
    }

    private String export() {
        return manager.exportConnections(entries, true, includeSecretsButton.getSelection(), true, true);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, "Save to File...", true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected void okPressed() {
        FileDialog fileDialog = new FileDialog(getShell(), SWT.SAVE);
        fileDialog.setFilterExtensions(new String[] {"*.txt", "*.*"});
        fileDialog.setFileName("connections.txt");
        fileDialog.setOverwrite(true);
        String file = fileDialog.open();
        if (file == null) {
            return;
        }
        try {
            Files.writeString(Path.of(file), preview.getText(), StandardCharsets.UTF_8);
            super.okPressed();
        } catch (IOException e) {
            Logger.error(e, "Failed to export connections to " + file);
            Dialogs.showError(getShell(), "Export failed", e);
        }
    }
}
