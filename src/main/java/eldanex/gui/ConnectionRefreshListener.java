/*
 * Selection handler that refreshes the collection tree it was built with; that tree must be
 * non-null when selected.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConnectionRefreshListener extends SelectionAdapter {
	final CollectionTree tree;

	ConnectionRefreshListener(CollectionTree tree) {
		this.tree = tree;
	}

	@Override
	public void widgetSelected(SelectionEvent arg0) {
		tree.refresh();
	}
}
