package t3.common.dialog;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.utils.AppInfo;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Lets the user pick a licence file and puts it where the program looks for its licence; a file
 * that AppInfo does not accept when the licence is loaded again is refused and removed.
 */
public class LicenseImportDialog extends BaseDialog {

	private Text pathText;

	public LicenseImportDialog(Shell parent) {
		super(parent, false);
		setDialogTitle("Import License");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		composite.setLayout(GridLayoutBuilder.create().numColumns(3).margins(10, 10).build());

		new Label(composite, SWT.NONE).setText("License file:");
		pathText = new Text(composite, SWT.BORDER);
		pathText.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).hint(320, -1).build());
		Button browse = new Button(composite, SWT.PUSH);
		browse.setText("Browse...");
		browse.addSelectionListener(new BrowseSelectionListener(this, pathText));
		return composite;
	}

	@Override
	protected void okPressed() {
		Path source = Path.of(pathText.getText().trim());
		if (pathText.getText().isBlank() || !Files.isRegularFile(source)) {
			Dialogs.showError(getShell(), "Import License", "Please choose an existing license file.");
			return;
		}
		try {
			Files.copy(source, Path.of(AppInfo.getLicenseFilePath()), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			Logger.error(e, "Could not import the license file {}", source);
			Dialogs.showError(getShell(), "Import License", "The license file could not be imported: " + e.getMessage());
			return;
		}
		AppInfo.reloadLicense();
		if (!AppInfo.isLicensed()) {
			AppInfo.removeInvalidLicenseFile();
			Dialogs.showError(getShell(), "Import License", "The license file was not accepted: it holds no valid license.");
			return;
		}
		super.okPressed();
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, "Import", true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}
}
