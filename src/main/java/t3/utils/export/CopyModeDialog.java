package t3.utils.export;

import java.util.Optional;
import java.util.function.Function;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks how a database is pasted onto a target that already holds one of the same name: appended,
 * replaced, or added under a new name. Ignore skips the database, Abort stops the paste.
 */
public class CopyModeDialog extends Dialog {

    private final String message;
    private final String proposedName;
    private final Function<String, Optional<String>> nameValidator;
    private final String databaseName;
    private final String sourceName;
    private final String targetName;
    private final boolean includeSystemDbs;

    private Button appendButton;
    private Button replaceButton;
    private Button newTargetButton;
    private Text nameText;
    private Label errorLabel;
    private Button applyToAllCheck;

    private CopyMode copyMode = CopyMode.CREATE_NEW_TARGET;
    private String value;
    private boolean applyToAll;

    public CopyModeDialog(Shell parentShell, String message, String proposedName,
                          Function<String, Optional<String>> nameValidator, String databaseName,
                          String sourceName, String targetName, boolean includeSystemDbs) {
        super(parentShell);
        this.message = message;
        this.proposedName = proposedName;
        this.nameValidator = nameValidator;
        this.databaseName = databaseName;
        this.sourceName = sourceName;
        this.targetName = targetName;
        this.includeSystemDbs = includeSystemDbs;
        this.value = proposedName;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Paste Database " + databaseName);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(2, false));

        Label route = new Label(area, SWT.NONE);
        route.setText("From " + sourceName + " to " + targetName);
        route.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

        Label messageLabel = new Label(area, SWT.WRAP);
        messageLabel.setText(message);
        messageLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

        newTargetButton = new Button(area, SWT.RADIO);
        newTargetButton.setText("New database:");
        nameText = new Text(area, SWT.BORDER);
        nameText.setText(proposedName);
        nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        nameText.addModifyListener(e -> validate());

        appendButton = new Button(area, SWT.RADIO);
        appendButton.setText("Append to the existing database");
        appendButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

        replaceButton = new Button(area, SWT.RADIO);
        replaceButton.setText("Replace the existing database");
        replaceButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

        errorLabel = new Label(area, SWT.WRAP);
        errorLabel.setForeground(area.getDisplay().getSystemColor(SWT.COLOR_RED));
        errorLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

        applyToAllCheck = new Button(area, SWT.CHECK);
        applyToAllCheck.setText(includeSystemDbs ? "Apply to all databases, system databases included"
                : "Apply to all databases");
        applyToAllCheck.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

        newTargetButton.setSelection(true);
        for (Button button : new Button[] { newTargetButton, appendButton, replaceButton })
            button.addListener(SWT.Selection, e -> validate());

        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.IGNORE_ID, "Skip", false);
        createButton(parent, IDialogConstants.ABORT_ID, IDialogConstants.ABORT_LABEL, false);
        validate();
    }

    @Override
    protected void buttonPressed(int buttonId) {
        if (buttonId == IDialogConstants.IGNORE_ID || buttonId == IDialogConstants.ABORT_ID) {
            setReturnCode(buttonId);
            close();
        } else {
            super.buttonPressed(buttonId);
        }
    }

    /**
     * Only a new database needs a name; the validator's message is shown while the name is refused.
     */
    private void validate() {
        nameText.setEnabled(newTargetButton.getSelection());
        Optional<String> error = newTargetButton.getSelection()
                ? nameValidator.apply(nameText.getText())
                : Optional.empty();
        errorLabel.setText(error.orElse(""));
        errorLabel.getParent().layout();

        Button okButton = getButton(IDialogConstants.OK_ID);
        if (okButton != null)
            okButton.setEnabled(error.isEmpty());
    }

    @Override
    protected void okPressed() {
        if (appendButton.getSelection())
            copyMode = CopyMode.APPEND;
        else if (replaceButton.getSelection())
            copyMode = CopyMode.REPLACE_TARGET;
        else
            copyMode = CopyMode.CREATE_NEW_TARGET;
        value = nameText.getText();
        applyToAll = applyToAllCheck.getSelection();
        super.okPressed();
    }

    public CopyMode getCopyMode() {
        return copyMode;
    }

    /**
     * The name typed for a new database.
     */
    public String getValue() {
        return value;
    }

    public boolean isApplyToAll() {
        return applyToAll;
    }
}
