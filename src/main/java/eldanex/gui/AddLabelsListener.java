package eldanex.gui;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import app.utils.connman.Connection2;
import t3.utils.tree.ConnectionNode2;

/**
 * Asks for the labels of the node selected in the connection tree, as a comma-separated list, and
 * keeps them locally in the user's preferences under the node's path, as aliases and notes are.
 */
class AddLabelsListener extends SelectionAdapter {

    private static final Preferences STORE = Preferences.userNodeForPackage(AddLabelsListener.class).node("labels");

    final ConnectionTreeView view;

    AddLabelsListener(ConnectionTreeView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        TreeItem[] items = view.getSelectedItems();
        if (items.length == 0 || !(items[0].getData() instanceof ConnectionNode2 node)) {
            return;
        }
        String key = keyOf(node);
        InputDialog dialog = new InputDialog(view.getTreeControl().getShell(), "Add Labels",
                "Labels for " + node.getName() + ", separated by commas. Labels are only saved locally.",
                STORE.get(key, ""), null);
        if (dialog.open() != Window.OK) {
            return;
        }
        String labels = dialog.getValue().trim();
        // Preferences keys are limited in length; a longer path cannot be stored.
        if (key.length() > Preferences.MAX_KEY_LENGTH) {
            return;
        }
        if (labels.isEmpty()) {
            STORE.remove(key);
        } else {
            STORE.put(key, labels);
        }
        try {
            STORE.flush();
        } catch (BackingStoreException ex) {
            Logger.warn(ex, "Cannot save the labels of {}", node.getName());
        }
    }

    /** The connection's id, then the names from the root down. */
    private static String keyOf(ConnectionNode2 node) {
        StringBuilder path = new StringBuilder();
        for (ConnectionNode2 n = node; n != null; n = n.getParent()) {
            path.insert(0, "/" + n.getName());
        }
        Connection2 connection = node.getConnection();
        return (connection == null ? "" : String.valueOf(connection.getId())) + path;
    }
}
