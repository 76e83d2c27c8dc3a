package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Starts a connection from the collection tree.
 */
class ConnectListener extends SelectionAdapter {
	
	final CollectionTree tree;
	
	ConnectListener(CollectionTree tree) {
		this.tree = tree;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		tree.connect();
	}
}
