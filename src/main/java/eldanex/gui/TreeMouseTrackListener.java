package eldanex.gui;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;

/**
 * Closes the connection tree's statistics popup when the pointer leaves the tree for somewhere
 * other than the popup.
 */
class TreeMouseTrackListener extends MouseTrackAdapter {

    final ConnectionTreeView view;

    TreeMouseTrackListener(ConnectionTreeView view) {
        this.view = view;
    }

    @Override
    public void mouseExit(MouseEvent e) {
        // The cursor control is only known once the exit event is processed.
        e.display.asyncExec(() -> {
            if (view.statsPopup == null || !view.statsPopup.isMouseOver()) {
                view.closeStats();
            }
        });
    }
}
