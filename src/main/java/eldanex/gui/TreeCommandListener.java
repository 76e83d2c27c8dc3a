package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Each selection delegates to the owning tree view's performCommand.
 */
class TreeCommandListener extends SelectionAdapter {

	final ConnectionTreeView owner;


	TreeCommandListener(final ConnectionTreeView owner) {

		this.owner = owner;
	}


	@Override
    public void widgetSelected(final SelectionEvent e) {

		this.owner.performCommand();

	}


}
