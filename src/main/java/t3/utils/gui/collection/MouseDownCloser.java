package t3.utils.gui.collection;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Hides the connectivity error panel when its close label is pressed.
 */
class MouseDownCloser extends MouseAdapter {
    final AdvancedOptionsPane owner;

    MouseDownCloser(AdvancedOptionsPane owner) {
        this.owner = owner;
    }

    public void mouseDown(MouseEvent e) {
        this.owner.setErrorVisible(false);
    }
}
