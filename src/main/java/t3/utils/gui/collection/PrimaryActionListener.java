/*
 * Button listener that asks the view preferences page to resync its icon and label controls on
 * each selection.
 */
package t3.utils.gui.collection;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PrimaryActionListener extends SelectionAdapter {

	final ViewPreferencesPage page;

	PrimaryActionListener(ViewPreferencesPage page) {

		this.page = page;

	}

	@Override
	public void widgetSelected(final SelectionEvent e) {

		page.syncIconLabelControls();
	}
}
