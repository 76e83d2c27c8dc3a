/*
 * Opens a clicked link by passing the text of the SWT Link selection event to the dialog's
 * launchUrl.
 */
package t3.common.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class LinkSelectionListener extends SelectionAdapter {

	final UltimateLicenseDialog dialog;

	LinkSelectionListener(UltimateLicenseDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.launchUrl(e.text);
	}
}
