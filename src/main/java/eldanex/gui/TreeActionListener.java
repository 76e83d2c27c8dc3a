package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Each selection copies the system collections selected in the owning tree view.
 */
class TreeActionListener extends SelectionAdapter {

	final ConnectionTreeView owner;


	TreeActionListener(final ConnectionTreeView owner) {

		this.owner = owner;
	}


	// a Listener for connections tree
	@Override
    public void widgetSelected(final SelectionEvent e) {

		this.owner.copySystemCollections();

	}

}
