/*
 * Mouse-track handler that sets the owning SidebarTabBase's hovered flag on enter, clears it on
 * exit, and redraws the tab each time so its painting can reflect the hover state.
 */
package t3.eldanex.gui.panes;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;

class HoverTrackListener extends MouseTrackAdapter {

    final SidebarTabBase owner;

    HoverTrackListener(SidebarTabBase owner) {
        this.owner = owner;
    }

    @Override
    public void mouseEnter(MouseEvent e) {
        owner.hovered = true;
        owner.redraw();
    }

    @Override
    public void mouseExit(MouseEvent e) {
        owner.hovered = false;
        owner.redraw();
    }

}
