package eldanex.gui;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.export.CollectionMode;

/**
 * Dialog that asks for the target of a collection copy and its options, kept in its
 * ImportExportSettings.
 */
public class ImportExportDialog extends Dialog {
    private final ImportExportSettings settings = new ImportExportSettings(this);
    private Text targetText;
    private Button dropExistingButton;
    private Button javaScriptButton;
    private Button diskUseButton;

    public ImportExportDialog(Shell parent) {
        super(parent);
    }

    public ImportExportSettings getSettings() {
        return settings;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Copy Collection");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(2, false));
        new Label(area, SWT.NONE).setText("Target collection:");
        targetText = new Text(area, SWT.BORDER);
        targetText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        if (settings.getSourceCollection() != null) {
            targetText.setText(settings.getSourceCollection().getName());
        }
        dropExistingButton = createCheck(area, "Drop existing target collection", settings.collectionMode == CollectionMode.DROP_EXISTING_COLLECTION);
        javaScriptButton = createCheck(area, "Use JavaScript", settings.useJavaScript);
        diskUseButton = createCheck(area, "Allow disk use", settings.allowDiskUse);
        return area;
    }

    private Button createCheck(Composite parent, String text, boolean selected) {
        Button button = new Button(parent, SWT.CHECK);
        button.setText(text);
        button.setSelection(selected);
        button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        return button;
    }

    @Override
    protected void okPressed() {
        settings.targetCollection = targetText.getText().trim();
        settings.collectionMode = dropExistingButton.getSelection() ? CollectionMode.DROP_EXISTING_COLLECTION : null;
        settings.useJavaScript = javaScriptButton.getSelection();
        settings.allowDiskUse = diskUseButton.getSelection();
        settings.setModified(true);
        super.okPressed();
    }
}
