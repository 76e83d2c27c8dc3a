/*
 * Refreshes the selected collection through the menu builder's app window whenever the bound
 * widget is selected.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshCollectionListener extends SelectionAdapter {
	final MainMenuBuilder builder;

	RefreshCollectionListener(MainMenuBuilder builder) {
		this.builder = builder;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		builder.appWindow.refreshSelectedCollection();
	}
}
