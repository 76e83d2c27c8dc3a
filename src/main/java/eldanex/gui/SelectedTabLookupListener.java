/*
 * On selection, passes the builder host's selected item to the app window's
 * findCollectionTabForItem; the lookup's result is not kept.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectedTabLookupListener extends SelectionAdapter {
	final MainMenuBuilder builder;

	SelectedTabLookupListener(MainMenuBuilder builder) {
		this.builder = builder;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		builder.appWindow.findCollectionTabForItem(
				builder.host.getSelectedItem());

	}
}
