/*
 * Refreshes the collection tree given at construction each time the widget it listens to is
 * selected.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActionHostRefreshListener extends SelectionAdapter {
	final CollectionTree tree;
	
	ActionHostRefreshListener(CollectionTree tree) {
		this.tree = tree;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		tree.refresh();
	}
}
