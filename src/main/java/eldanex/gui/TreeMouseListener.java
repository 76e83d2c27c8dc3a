package eldanex.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Mouse handler of the connection tree: a click shows or hides a connection's statistics popup;
 * the tree viewer's open listener opens a node on double click.
 */
class TreeMouseListener extends MouseAdapter {

    final ConnectionTreeView view;

    TreeMouseListener(ConnectionTreeView view) {
        this.view = view;
    }

    @Override
    public void mouseUp(MouseEvent e) {
        if (e.button == 1) {
            view.onMouseClick(e);
        }
    }
}
