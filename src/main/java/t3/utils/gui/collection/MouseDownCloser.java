package t3.utils.gui.collection;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Closes the owning pane on any mouse press.
 */
class MouseDownCloser extends MouseAdapter {
    final AdvancedOptionsPane owner;

    MouseDownCloser(AdvancedOptionsPane owner) {
        this.owner = owner;
    }

    public void mouseDown(MouseEvent e) {
        this.owner.setOpen(false);
    }
}
