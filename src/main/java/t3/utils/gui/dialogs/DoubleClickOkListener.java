/*
 * Treats a double click on the control it is attached to as pressing OK, by calling the owner's
 * okPressed.
 */
package t3.utils.gui.dialogs;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class DoubleClickOkListener extends MouseAdapter {
    final AllRolesListener owner;

    DoubleClickOkListener(AllRolesListener owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        owner.okPressed();
    }
}
