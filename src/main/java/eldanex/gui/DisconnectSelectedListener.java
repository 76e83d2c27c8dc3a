package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.tree.TreeNode;

/**
 * Disconnects the connections selected in the connection tree, as the tree's disconnect key does.
 */
class DisconnectSelectedListener extends SelectionAdapter {

    final ConnectionTreeView view;

    DisconnectSelectedListener(ConnectionTreeView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.getSelectedConnections().stream()
                .map(TreeNode::getConnection)
                .distinct()
                .forEach(view.appWindow.getMongoService()::disconnect);
    }
}
