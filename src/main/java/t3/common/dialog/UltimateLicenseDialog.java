/*
 * Shows a dialog saying that an Ultimate license is needed. It has a bold header, a wrapping link
 * whose wording and target depend on whether the dialog was opened from the license manager, and
 * Exit and Manage My License buttons. Link clicks go through LinkSelectionListener to launchUrl.
 */
package t3.common.dialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import app.utils.DocUrls;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

public class UltimateLicenseDialog extends BaseDialog {

	private final boolean fromLicenseManager;
	/**
	 * Owned by this dialog: created in createHeaderFont and disposed with the shell. It stays null
	 * when the composite's font has no data, and the label then keeps the default font.
	 */
	private Font font;

	public UltimateLicenseDialog(Shell shell, boolean isLicenseManager) {
		super(shell);
		this.fromLicenseManager = isLicenseManager;
		setDialogTitle("Ultimate License Required");
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// JFace calls configureShell before createDialogArea, so this listener is registered
		// before the font exists and still disposes it when the shell goes away.
		newShell.addDisposeListener(e -> {
			if (font != null && !font.isDisposed())
				font.dispose();
		});
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		composite.setLayoutData(GridDataBuilder.fillDefaults().align(4,4).grab(true, true).build());
		composite.setLayout(GridLayoutBuilder.create().numColumns(1).margins(10,10).spacing(10,10).build());

		createHeaderFont(composite);

		Label label = new Label(composite, SWT.WRAP);
		label.setFont(font);
		label.setText("Please provide an Ultimate license to use this edition.");

		Link link = new Link(composite, SWT.WRAP);
		link.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).align(1,128).build());
		String text;
		if (fromLicenseManager) {
			text = "This edition requires a Quillbase Ultimate license. " +
					"Please upgrade or renew your license via the Quillbase licence manager(" + DocUrls.LICENSE_MANAGER.getUrl() + ") " +
					"or contact your administrator for support.\n";
		}
		else {
			text = "This edition requires a Quillbase Ultimate license. " +
					"Please upgrade your license to an Ultimate license (" + DocUrls.UPGRADE_LICENSE.getUrl() + "),\n" +
					"or contact your administrator for support.\n";
		}
		link.setText(text);

		link.addSelectionListener(new LinkSelectionListener(this));

		return composite;
	}

	private void createHeaderFont(Composite composite) {
		final FontData[] fontData = composite.getFont().getFontData();
		// Only the first FontData entry is used; its name and height are kept and the style is
		// forced to bold.
		if (fontData.length > 0) {
			font = new Font(Display.getDefault(), fontData[0].getName(), fontData[0].getHeight(), SWT.BOLD);
		}
	}

	final void launchUrl(String url) {
		// Appends fixed utm tracking parameters to the clicked URL and opens the result with the
		// platform's default program.
		String baseUrl = url + "?utm_source=enterprise-install&utm_medium=dialog&utm_campaign=in-app";
		Program.launch(baseUrl);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Exit is the default button and takes focus, so pressing Enter presses it with the cancel
		// ID; Manage My License uses the OK ID.
		Button exitButton = createButton(parent, IDialogConstants.CANCEL_ID, "Exit", true);
		createButton(parent, IDialogConstants.OK_ID, "Manage My License", false);
		exitButton.setFocus();
	}

}
