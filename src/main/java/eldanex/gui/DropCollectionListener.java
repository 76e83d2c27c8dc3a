/*
 * Menu selection listener that removes the collections selected in the main window. It can be
 * built from the menu builder or from a connection tree view, which supplies its window's action
 * bar.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DropCollectionListener extends SelectionAdapter {
  final MainMenuBuilder appWindowRef;

	DropCollectionListener( final MainMenuBuilder appWindowRef) {
		this.appWindowRef = appWindowRef;
	}

	DropCollectionListener( final ConnectionTreeView view) {
		this(view.appWindow.getActionBar());
	}

	@Override
	public void widgetSelected( final SelectionEvent se) {
		appWindowRef.appWindow.removeSelectedCollections();
	}
}
