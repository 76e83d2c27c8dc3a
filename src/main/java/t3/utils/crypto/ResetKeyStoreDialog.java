/*
 * Builds the body of a confirmation dialog for resetting the key store. It shows a wrapping
 * explanation, then a tinted warning box with an icon and a text listing what the reset deletes.
 * Both are moved above the inherited contentArea, the explanation first, so they appear in that
 * order ahead of it. The class only presents the message; it performs no reset itself.
 */
package t3.utils.crypto;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.AppInfo;
import t3.utils.crypto.dialog.BaseDialog;
import app.utils.gui.ColorFactory;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.theming.Theme;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetUtils;

public class ResetKeyStoreDialog extends BaseDialog
{
	protected char[] oldPassword;

	/**
	 * Background of the warning box and of every control inside it. Because it is static, it is
	 * created once and shared by all instances of this dialog.
	 */
	public static final Color outOfDateBackground = Theme.getColor("out-of-date-background", ColorFactory.getColor(255, 244, 206));

	public ResetKeyStoreDialog(Shell parentShell)
	{
		// Passes the title, made from the app name plus "Reset Cryptographic Key Store", and
		// "Reset" to BaseDialog.
		super(parentShell, AppInfo.getName() + " - Reset Cryptographic Key Store", "Reset");
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite composite = (Composite) super.createDialogArea(parent);
		
		final Label messageLabel = new Label(composite, SWT.WRAP);
		// A width hint of 400 gives the SWT.WRAP label a width to wrap at, and -1 (SWT.DEFAULT)
		// lets SWT compute the height.
		GridData gd = GridDataBuilder.create().align(SWT.FILL, SWT.TOP).grab(true, false).hint(400, -1).build();
		messageLabel.setLayoutData(gd);
		messageLabel.setText("You can define a new master password and reset your cryptographic key store that " + AppInfo.getName() + " uses to encrypt all sensitive data.\n");
		messageLabel.moveAbove(contentArea);
		
		Composite container = new ThemedComposite(this, composite, SWT.NONE);
		// SWT children do not inherit a composite's background by default, so each nested control
		// below sets the same color itself.
		container.setBackground(outOfDateBackground);
		// The three columns hold the icon, the spacer and the inner composite in one row.
		container.setLayout(GridLayoutBuilder.create().margins(6, 1).spacing(5, 0).numColumns(3).build());
		container.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, true).build());
		// The border is drawn again on every paint event, so it survives resizes and redraws.
		container.addPaintListener((e) -> {
			WidgetUtils.drawBorder(e.gc, container, Theme.getColor("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY)));
		});
		
		final Label alertCanvas = new Label(container, SWT.NONE);
		alertCanvas.setBackground(outOfDateBackground);
		alertCanvas.setLayoutData(GridDataBuilder.create().grab(false, true).build());
		alertCanvas.setImage(IconFactory.getImage(IconName.Warning));
		
		WidgetUtils.addSpacer(container);

		final Composite buttonsComposite = new Composite(container, SWT.NONE);
		buttonsComposite.setBackground(outOfDateBackground);
		buttonsComposite.setLayout(GridLayoutBuilder.create().margins(5, 5).spacing(5, 0).numColumns(3).build());
		buttonsComposite.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());

		final Label connectionLabel = new Label(buttonsComposite, SWT.WRAP);
		connectionLabel.setBackground(outOfDateBackground);
		gd = GridDataBuilder.create().align(SWT.FILL, SWT.TOP).grab(true, false).hint(400, -1).build();
		connectionLabel.setLayoutData(gd);
		connectionLabel.setText("Resetting your cryptographic key store will clear all passwords currently stored in your connection settings and all encrypted data stored locally!\nYour connection settings will be retained, but password, collection history and incremental execution data will be deleted.");
		
		// Moving the container above contentArea after the message places it between the two:
		// message, warning box, then contentArea.
		container.moveAbove(contentArea);
		
		return composite;
	}
}
