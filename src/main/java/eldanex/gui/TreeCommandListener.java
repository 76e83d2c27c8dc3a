package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Each selection opens the owning tree view's selected node.
 */
class TreeCommandListener extends SelectionAdapter {

	final ConnectionTreeView owner;


	TreeCommandListener(final ConnectionTreeView owner) {

		this.owner = owner;
	}


	@Override
    public void widgetSelected(final SelectionEvent e) {

		this.owner.openSelectedNode();

	}


}
