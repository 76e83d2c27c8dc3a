package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the collection selected in the tree view with a custom page size, ignoring the event details.
 */
class ForwardingSelectionListener extends SelectionAdapter {

    final ConnectionTreeView target;

    ForwardingSelectionListener(ConnectionTreeView target) {
        this.target = target;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        target.openCollectionInNewWindow();
    }
}
