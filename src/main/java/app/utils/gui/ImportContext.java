package app.utils.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Refreshes the tooltip's content when its refresh link is clicked with the mouse.
 */
class ImportContext extends MouseAdapter {
    final Tooltip owner;

    ImportContext(Tooltip owner) {
        this.owner = owner;
    }

    @Override
    public void mouseUp(MouseEvent e) {
        owner.fireShow();
    }
}
