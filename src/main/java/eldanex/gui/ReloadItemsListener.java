/*
 * Reloads the items of the collection tree given at construction on every selection event.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadItemsListener extends SelectionAdapter {
	final CollectionTree tree;
	
	ReloadItemsListener(CollectionTree tree) {
		this.tree = tree;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		tree.reloadItems();
	}
}
