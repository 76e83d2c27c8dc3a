package t3.utils.export;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.connman.Connection2;

/**
 * Asks how a collection is pasted onto a target that already holds one of the same name: which
 * copy mode, what a clashing _id does, and whether documents and indexes are copied.
 */
public class CopyCollectionDialog extends Dialog {

    private static final DocumentInsertionMode[] INSERT_MODES = {
            DocumentInsertionMode.INSERT_WITH_NEW_ID_ON_CLASH, DocumentInsertionMode.OVERWRITE_EXISTING, DocumentInsertionMode.ABORT };
    private static final String[] INSERT_MODE_LABELS = {
            "Insert the document with a new _id", "Overwrite the existing document", "Abort the copy" };

    private final String proposedName;
    private final boolean showApplyToAll;
    private final boolean showCopyOptions;
    private final boolean validatorWarning;
    private final CopyOperation copyOperation;
    private String source = "";
    private String target = "";
    private String clashingName;

    private Button appendButton;
    private Button newTargetButton;
    private Button replaceButton;
    private Text nameText;
    private Combo insertModeCombo;
    private Button copyDataCheck;
    private Button copyIndexesCheck;
    private Button applyToAllCheck;

    private CopyMode copyMode;
    private DocumentInsertionMode insertMode = DocumentInsertionMode.INSERT_WITH_NEW_ID_ON_CLASH;
    private String newName;
    private boolean copyData = true;
    private boolean copyIndexes = true;
    private boolean applyToAll;

    /**
     * A view can only replace its target, and a copy within its own database needs a new name
     * (or, onto itself, can be appended to).
     */
    public CopyCollectionDialog(Shell parentShell, String proposedName, boolean showApplyToAll,
                                boolean showCopyOptions, boolean validatorWarning, CopyOperation copyOperation) {
        super(parentShell);
        this.proposedName = proposedName;
        this.newName = proposedName;
        this.showApplyToAll = showApplyToAll;
        this.showCopyOptions = showCopyOptions;
        this.validatorWarning = validatorWarning;
        this.copyOperation = copyOperation;
        this.copyMode = switch (copyOperation) {
            case REPLACE_ONLY -> CopyMode.REPLACE_TARGET;
            case DUPLICATE -> CopyMode.CREATE_NEW_TARGET;
            default -> CopyMode.APPEND;
        };
    }

    public void setSourceAndTarget(Connection2 sourceConnection, String sourceDatabase, String sourceCollection,
                                   Connection2 targetConnection, String targetDatabase, String targetCollection) {
        this.source = sourceConnection.getConnectionInfo().getName() + " / " + sourceDatabase + "." + sourceCollection;
        this.target = targetConnection.getConnectionInfo().getName() + " / " + targetDatabase + "." + targetCollection;
        this.clashingName = targetCollection;
    }

    /**
     * The mode selected when the dialog opens.
     */
    public void setCopyMode(CopyMode copyMode) {
        this.copyMode = copyMode;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Paste Collection");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(2, false));

        Label header = new Label(area, SWT.WRAP);
        header.setText("The target already holds a collection of this name.\nFrom: " + source + "\nTo: " + target);
        header.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

        boolean canAppend = copyOperation == CopyOperation.DEFAULT || copyOperation == CopyOperation.COPY_INTO_SELF;
        boolean canReplace = copyOperation == CopyOperation.DEFAULT || copyOperation == CopyOperation.REPLACE_ONLY;
        boolean canCreate = copyOperation != CopyOperation.REPLACE_ONLY;

        appendButton = new Button(area, SWT.RADIO);
        appendButton.setText("Append to the existing collection, on _id clash:");
        appendButton.setEnabled(canAppend);
        insertModeCombo = new Combo(area, SWT.READ_ONLY);
        insertModeCombo.setItems(INSERT_MODE_LABELS);
        insertModeCombo.select(0);

        newTargetButton = new Button(area, SWT.RADIO);
        newTargetButton.setText("Paste as a new collection named:");
        newTargetButton.setEnabled(canCreate);
        nameText = new Text(area, SWT.BORDER);
        nameText.setText(proposedName);
        nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        nameText.addModifyListener(e -> updateControls());

        replaceButton = new Button(area, SWT.RADIO);
        replaceButton.setText("Replace the existing collection");
        replaceButton.setEnabled(canReplace);
        replaceButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

        if (showCopyOptions) {
            copyDataCheck = new Button(area, SWT.CHECK);
            copyDataCheck.setText("Copy documents");
            copyDataCheck.setSelection(copyData);
            copyDataCheck.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
            copyIndexesCheck = new Button(area, SWT.CHECK);
            copyIndexesCheck.setText("Copy indexes");
            copyIndexesCheck.setSelection(copyIndexes);
            copyIndexesCheck.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        }

        if (validatorWarning) {
            Label warning = new Label(area, SWT.WRAP);
            warning.setText("The source collection has a document validator.");
            warning.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        }

        if (showApplyToAll) {
            applyToAllCheck = new Button(area, SWT.CHECK);
            applyToAllCheck.setText("Apply to all remaining collections");
            applyToAllCheck.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        }

        appendButton.setSelection(copyMode == CopyMode.APPEND && canAppend);
        newTargetButton.setSelection(copyMode == CopyMode.CREATE_NEW_TARGET && canCreate
                || copyMode == CopyMode.APPEND && !canAppend || copyMode == CopyMode.REPLACE_TARGET && !canReplace);
        replaceButton.setSelection(copyMode == CopyMode.REPLACE_TARGET && canReplace);
        for (Button button : new Button[] { appendButton, newTargetButton, replaceButton })
            button.addListener(SWT.Selection, e -> updateControls());

        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);
        updateControls();
    }

    /**
     * A new collection needs a name other than the clashing one.
     */
    private void updateControls() {
        nameText.setEnabled(newTargetButton.getSelection());
        insertModeCombo.setEnabled(appendButton.getSelection());
        Button okButton = getButton(IDialogConstants.OK_ID);
        if (okButton != null)
            okButton.setEnabled(!newTargetButton.getSelection()
                    || !nameText.getText().isBlank() && !nameText.getText().trim().equals(clashingName));
    }

    @Override
    protected void okPressed() {
        if (appendButton.getSelection())
            copyMode = CopyMode.APPEND;
        else if (replaceButton.getSelection())
            copyMode = CopyMode.REPLACE_TARGET;
        else
            copyMode = CopyMode.CREATE_NEW_TARGET;
        insertMode = INSERT_MODES[Math.max(0, insertModeCombo.getSelectionIndex())];
        newName = nameText.getText().trim();
        if (copyDataCheck != null) {
            copyData = copyDataCheck.getSelection();
            copyIndexes = copyIndexesCheck.getSelection();
        }
        applyToAll = applyToAllCheck != null && applyToAllCheck.getSelection();
        super.okPressed();
    }

    public CopyMode getCopyMode() {
        return copyMode;
    }

    public DocumentInsertionMode getInsertMode() {
        return insertMode;
    }

    public String getNewName() {
        return newName;
    }

    public boolean isCopyData() {
        return copyData;
    }

    public boolean isCopyIndexes() {
        return copyIndexes;
    }

    public boolean isApplyToAll() {
        return applyToAll;
    }
}
