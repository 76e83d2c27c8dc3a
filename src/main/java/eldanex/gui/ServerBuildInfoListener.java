package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the build info of the server selected in the connection tree.
 */
class ServerBuildInfoListener extends SelectionAdapter {

    final ConnectionTreeView view;

    ServerBuildInfoListener(ConnectionTreeView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.appWindow.openServerInfo();
    }
}
