package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import java.util.List;

import t3.utils.tree.CollectionNode;
import t3.utils.tree.TreeNode;

/**
 * Menu listener that opens the current operations of the selected connection.
 */
class CurrentOperationsListener extends SelectionAdapter {
    final TabOpener appWindow;
    final MainMenuBuilder builder;

    CurrentOperationsListener(MainMenuBuilder builder) {
        this.appWindow = builder.appWindow;
        this.builder = builder;
    }

    CurrentOperationsListener(ConnectionTreeView view) {
        this(view.appWindow.getActionBar());
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // The first node selected in the connection tree gives the connection, and the database and
        // collection it lies in.
        List<TreeNode> nodes = appWindow.getViewTree().getSelectedConnections();
        if (!nodes.isEmpty()) {
            TreeNode node = nodes.get(0);
            CollectionNode collection = node.getCollectionNode();
            appWindow.openCurrentOps(builder.host, node.getConnection(), node.getDatabaseName(), collection == null ? null : collection.getName());
        }
    }
}
