/*
 * Runs the given action on every mouse-button release over the control it listens to; the owning
 * tab is only held.
 */
package t3.eldanex.gui.panes;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class RunOnMouseUpListener extends MouseAdapter {

    final SidebarTabBase owner;
    final Runnable action;

    RunOnMouseUpListener(SidebarTabBase owner, Runnable action) {
        this.owner = owner;
        this.action = action;
    }

    @Override
    public void mouseUp(MouseEvent e) {
        action.run();
    }

}
