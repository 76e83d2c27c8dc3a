package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.tree.ConnectionNode;

/**
 * Menu listener that adds a database to the connection selected in the connection tree.
 */
class TClosure26 extends SelectionAdapter {
    final TabOpener appWindow;

    TClosure26(MainMenuBuilder builder) {
        this.appWindow = builder.appWindow;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        for (Object node : appWindow.getViewTree().getSelectedConnections()) {
            if (node instanceof ConnectionNode) {
                appWindow.getMongoService().createDatabase((ConnectionNode) node);
                return;
            }
        }
    }
}
