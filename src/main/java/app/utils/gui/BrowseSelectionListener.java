package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * Opens the path field's file dialog and puts the chosen path into its text.
 */
class BrowseSelectionListener extends SelectionAdapter {
	final FilePathField owner;
	final Composite composite;

	BrowseSelectionListener(FilePathField owner, Composite composite) {
		this.owner = owner;
		this.composite = composite;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		String path = owner.openFileDialog(composite.getShell());
		// Cancelling the dialog keeps the current text.
		if (path != null) {
			owner.pathText.setText(path);
		}
	}
}
