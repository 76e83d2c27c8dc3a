package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.tree.ConnectionNode2;

/**
 * Adds a connection tree node to the starred items, or removes it when it is starred already.
 */
class ToggleStarredListener extends SelectionAdapter {

    final ConnectionTreeView view;
    final ConnectionNode2 node;

    ToggleStarredListener(ConnectionTreeView view, ConnectionNode2 node) {
        this.view = view;
        this.node = node;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // getStarred may be null, which counts as not starred.
        boolean starred = node.getStarred() != null && node.getStarred();
        node.setStarred(!starred);
        view.refreshView(false);
    }
}
