package eldanex.gui;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;

/**
 * Closes the connection tree's statistics popup when the pointer leaves the tree.
 */
class TreeMouseTrackListener extends MouseTrackAdapter {

    final ConnectionTreeView view;

    TreeMouseTrackListener(ConnectionTreeView view) {
        this.view = view;
    }

    @Override
    public void mouseExit(MouseEvent e) {
        view.closeStats();
    }
}
