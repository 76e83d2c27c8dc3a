/*
 * Opens the owner's current selection whenever the mouse is double-clicked on the control this
 * listener is attached to.
 */
package t3.eldanex.gui.actions;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class DoubleClickListener extends MouseAdapter {
    final ActionHandler owner;

    DoubleClickListener(ActionHandler owner) {
        this.owner = owner;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        owner.openSelection();
    }
}
