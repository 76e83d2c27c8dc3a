package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Removes the alias of the node selected in the connection tree.
 */
class RemoveAliasListener extends SelectionAdapter {

    final ConnectionTreeView view;

    RemoveAliasListener(ConnectionTreeView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.clearAlias();
    }
}
