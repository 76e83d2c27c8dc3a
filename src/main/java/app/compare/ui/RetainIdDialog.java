/*
 * Confirmation dialog with an extra checkbox that asks whether to keep the original source or
 * target document _id. The checkbox starts from the shared CompareEditor.retainOriginalId flag.
 * Confirming writes the checked state back to that flag, so the next dialog opens with the last
 * confirmed choice.
 */
package app.compare.ui;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.pairs.EndpointSide;

public class RetainIdDialog extends MessageDialog {

	private Button retainButton;
	/**
	 * Starts as the shared flag, so getRetainId returns that value when the dialog is cancelled.
	 */
	private boolean retainId = CompareEditor.retainOriginalId;
	private final EndpointSide side;

	public RetainIdDialog(final Shell parentShell,
			final String dialogTitle,
			final Image dialogTitleImage,
			final String dialogMessage,
			final int dialogImageType,
			final String[] dialogButtonLabels,
			final int defaultIndex,
			final EndpointSide side) {

		// The given image type is replaced by NONE when passed to the superclass.
		super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, MessageDialog.NONE, dialogButtonLabels, defaultIndex);

		this.side = side;
	}

	@Override
	protected void okPressed() {
		// retainButton is created by createCustomArea when the dialog opens, so okPressed relies
		// on the dialog having been opened.
		this.retainId = retainButton.getSelection();
		CompareEditor.retainOriginalId = this.retainId;
		super.okPressed();
	}

	@Override
	protected void buttonPressed(final int buttonId) {
		// Only button indexes 0 and 1 act; any other index is ignored and leaves the dialog open.
		if (buttonId == 0) // OK pressed
			okPressed();
		else if (buttonId == 1)
			cancelPressed();
	}

	@Override
	protected Control createCustomArea(final Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);

		composite.setLayoutData(GridDataBuilder.fillDefaults()
				.grab(true, false).build());
		composite.setLayout(GridLayoutBuilder.fillDefaults()
				.numColumns(1).build());

		retainButton = new Button(composite, SWT.CHECK);
		// Any side other than TARGET, null included, is labelled "source".
		retainButton.setText("Retain original " + (side == EndpointSide.TARGET ? "target" : "source") + " document _id");
		retainButton.setLayoutData(GridDataBuilder.swtDefaults()
				.indent(0, 15).build());
		retainButton.setSelection(CompareEditor.retainOriginalId);

		return composite;
	}

	public boolean getRetainId() {
		return retainId;
	}

}
