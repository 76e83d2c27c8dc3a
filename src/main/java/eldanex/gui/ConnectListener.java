/*
 * Selection handler that starts a connection in one of two ways: through the collection tree when
 * built with one, otherwise through the main window's connection dialog from its Mongo service.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConnectListener extends SelectionAdapter {
	
	/**
	 * Each constructor sets only one of tree and appWindow and leaves the other null;
	 * widgetSelected picks its path by testing tree.
	 */
	final CollectionTree tree;
	
	final TabOpener appWindow;
	
	ConnectListener(CollectionTree tree) {
		this.tree = tree;
		this.appWindow = null;
	}
	
	/** Connects from the main menu or the connection tree through the main window's dialog. */
	ConnectListener(MainMenuBuilder builder) {
		this.tree = null;
		this.appWindow = builder.appWindow;
	}
	
	ConnectListener(ConnectionTreeView view) {
		this.tree = null;
		this.appWindow = view.appWindow;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		if (tree != null) {
			tree.connect();
		} else {
			appWindow.getMongoService().openConnectionDialog();
		}
	}
}
