package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Forwards every selection event to the tree view's handleSelection, ignoring the event details.
 */
class ForwardingSelectionListener extends SelectionAdapter {

    final ConnectionTreeView target;

    ForwardingSelectionListener(ConnectionTreeView target) {
        this.target = target;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        target.handleSelection();
    }
}
