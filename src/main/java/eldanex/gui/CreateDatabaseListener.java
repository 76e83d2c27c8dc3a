package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.tree.TreeNode;

/**
 * Menu listener that adds a database to the connection of the node selected in the connection
 * tree.
 */
class CreateDatabaseListener extends SelectionAdapter {
    final TabOpener appWindow;

    CreateDatabaseListener(MainMenuBuilder builder) {
        this.appWindow = builder.appWindow;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        for (TreeNode node : appWindow.getViewTree().getSelectedConnections()) {
            if (node.getConnectionNode() != null) {
                appWindow.getMongoService().createDatabase(node.getConnectionNode());
                return;
            }
        }
    }
}
