/*
 * Fills the given text field with a path picked through the shared file chooser when the browse
 * control is selected, and leaves the field unchanged when the chooser returns null.
 */
package t3.common.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;

import t3.utils.export.FileChooser;

class BrowseSelectionListener extends SelectionAdapter {

	final Text pathText;
	final LicenseImportDialog parent;

	BrowseSelectionListener(LicenseImportDialog parent, Text pathText) {
		this.parent = parent;
		this.pathText = pathText;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		String path = FileChooser.getInstance().chooseFile();
		if (path != null)
			pathText.setText(path);
	}
}
