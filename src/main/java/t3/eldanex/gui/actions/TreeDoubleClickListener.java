/*
 * Sends each double-click on the control it is attached to straight to the owner's openSelection,
 * with no checks of its own.
 */
package t3.eldanex.gui.actions;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class TreeDoubleClickListener extends MouseAdapter {
    final ActionHandler owner;

    TreeDoubleClickListener(ActionHandler owner) {
        this.owner = owner;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        owner.openSelection();
    }
}
