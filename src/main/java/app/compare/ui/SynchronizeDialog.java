/*
 * Asks the user which synchronization steps to run in one direction, showing a checkbox only for
 * each category whose count is above zero. The retain-id checkbox appears only when differing or
 * unmatched documents would be copied. okPressed copies the checkbox states into plain fields
 * before the dialog closes, and callers read them through the getters afterwards. A checkbox that
 * was never shown leaves its field false. The chosen retain-id value is written back to
 * CompareEditor.retainIdDefault, so it becomes the preset the next time a dialog is created.
 */
package app.compare.ui;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.TextUtils;
import t3.utils.pairs.EndpointSide;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

public class SynchronizeDialog extends BaseDialog {
	/**
	 * SOURCE means source to target. The direction changes the wording of the heading, the
	 * unmatched-document labels and the retain-id label.
	 */
	private final EndpointSide direction;
	/**
	 * These counts decide which checkboxes exist: zero or a negative value hides that checkbox.
	 */
	private final int differingCount;
	private final int sourceOnlyCount;
	private final int targetOnlyCount;
	/**
	 * Results returned by the getters. Each stays false unless its checkbox existed and was
	 * checked when OK was pressed.
	 */
	private boolean			copyDiffering	= false;
	private boolean			copyUnmatched	= false;
	private boolean			removeUnmatched	= false;
	/**
	 * Each stays null while its category is hidden, and okPressed uses that null to skip reading
	 * it.
	 */
	private Button			copyDifferingButton = null;
	private Button			copyUnmatchedButton = null;
	private Button			removeUnmatchedButton = null;
	private Button			retainIdButton = null;
	/**
	 * Taken from the shared default when the dialog is constructed, so getRetainId returns that
	 * default if the dialog is cancelled or shows no retain-id checkbox.
	 */
	private boolean			retainId	= CompareEditor.retainIdDefault;

	public SynchronizeDialog( Shell parentShell, EndpointSide direction, int differingCount, int sourceOnlyCount, int targetOnlyCount ) {

		super( parentShell );
		this.direction = direction;
		this.differingCount = differingCount;
		this.sourceOnlyCount = sourceOnlyCount;
		this.targetOnlyCount = targetOnlyCount;
	}

	@Override
	protected void createButtonsForButtonBar( Composite parent ) {

		// OK is labelled Synchronize and is the default button. Cancel leaves every result at its
		// initial value.
		createButton( parent, Dialog.OK, "&Synchronize", true );
		createButton( parent, Dialog.CANCEL, "Cancel", false );
	}

	@Override
	protected Control createDialogArea( Composite parent ) {

		// Create the dialog display area
		Composite container = (Composite) super.createDialogArea( parent );
		container.setLayout( GridLayoutBuilder.create().numColumns( 1).margins( 5, 10 ).build() );
		// A width hint of 450 with height -1 lets the height fit however many checkboxes are
		// shown.
		container.setLayoutData( GridDataBuilder.create().grab( true, true ).hint( 450, -1 ).build() );

		// Action label
		Label label = new Label( container, SWT.NONE );
		label.setLayoutData( GridDataBuilder.create().span( 2, 1 ).build() );
		label.setText( "Synchronize from " + (direction == EndpointSide.SOURCE ? "source to target:" : "target to source:") );

		// Set only when something will be copied. Removal alone does not show the retain-id
		// checkbox.
		boolean showRetainSetting = false;

		// If there are differing documents, a check-box button shall be shown for them
		if( differingCount > 0 ) {
			copyDifferingButton = new Button( container, SWT.CHECK );
			copyDifferingButton.setLayoutData( GridDataBuilder.fill().indent(4,4).grab( true, false ).build() );
			copyDifferingButton.setSelection( true );
			copyDifferingButton.setText( "Copy " + TextUtils.pluralize( differingCount, "differing document" ) );

			showRetainSetting = true;
		}

		// If there are source only documents, a check-box button shall be shown for them
		if( sourceOnlyCount > 0 ) {
			copyUnmatchedButton = new Button( container, SWT.CHECK );
			copyUnmatchedButton.setLayoutData( GridDataBuilder.fill().indent(4,4).grab( true, false ).build() );
			copyUnmatchedButton.setSelection( true );
			// The wording follows the direction: from SOURCE the copied unmatched documents are
			// those "with no target match", and from TARGET they are those "with no source match".
			copyUnmatchedButton.setText( "Copy " + TextUtils.pluralize( sourceOnlyCount, "document" ) + (direction == EndpointSide.SOURCE ? " with no target match" : " with no source match") );

			showRetainSetting = true;
		}
		// If there are target only documents, a check-box button shall be shown for them
		if( targetOnlyCount > 0 ) {
			removeUnmatchedButton = new Button( container, SWT.CHECK );
			removeUnmatchedButton.setLayoutData( GridDataBuilder.fill().indent(4,4).grab( true, false ).build() );
			removeUnmatchedButton.setSelection( true );
			// The removal label uses the opposite wording to the copy label for the same
			// direction.
			removeUnmatchedButton.setText( "Remove " + TextUtils.pluralize( targetOnlyCount, "document" ) + (direction == EndpointSide.SOURCE ? " with no source match" : " with no target match") );
		}

		// If there are any documents to copy, we should display the retain setting
		if( showRetainSetting ) {
			retainIdButton = new Button( container, SWT.CHECK );
			retainIdButton.setText( "Retain original " + (direction == EndpointSide.SOURCE ? "target" : "source" ) + " document _id" );
			retainIdButton.setLayoutData( GridDataBuilder.create().indent( 0, 15 ).build() );
			// Unlike the count checkboxes, which start checked, this one starts at the shared
			// default.
			retainIdButton.setSelection( CompareEditor.retainIdDefault );
		}

		// Update dialog title
		container.getShell().setText( "Synchronize Documents" );

		container.pack();
		return container;
	}

	@Override
	protected void okPressed() {

		// Checkbox states are copied into fields before super.okPressed, so the getters still
		// return them after the dialog closes.
		if( copyDifferingButton != null ) {
			copyDiffering = copyDifferingButton.getSelection();
		}
		if( copyUnmatchedButton != null ) {
			copyUnmatched = copyUnmatchedButton.getSelection();
		}
		if( removeUnmatchedButton != null ) {
			removeUnmatched = removeUnmatchedButton.getSelection();
		}
		if( retainIdButton != null ) {
			retainId = retainIdButton.getSelection();
			// Retain setting is global (until application restarts), so last choice will be the default
			CompareEditor.retainIdDefault = retainId;
		}
		super.okPressed();
	}

	public boolean getCopyDiffering() {
		return copyDiffering;
	}

	public boolean getCopyUnmatched() {
		return copyUnmatched;
	}

	public boolean getRemoveUnmatched() {
		return removeUnmatched;
	}

	public boolean getRetainId() {
		return retainId;
	}
}
