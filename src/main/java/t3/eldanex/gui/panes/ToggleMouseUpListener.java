/*
 * Mouse-up handler for a sidebar tab: it marks the tab selected while the sidebar is active, runs
 * the toggle action, then redraws the tab.
 */
package t3.eldanex.gui.panes;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

import eldanex.gui.TabOpener;

class ToggleMouseUpListener extends MouseAdapter {

    final SidebarTabBase owner;
    final Runnable action;

    ToggleMouseUpListener(SidebarTabBase owner, Runnable action) {
        this.owner = owner;
        this.action = action;
    }

    @Override
    public void mouseUp(MouseEvent e) {
        // While read-only, which FloatingPanelWindow sets on close, a click only clears the flag
        // and skips both the action and the redraw.
        if (TabOpener.getCurrent().isReadOnly()) {
            TabOpener.getCurrent().setReadOnly(false);
            return;
        }

        if(TabOpener.getCurrent().getSidebar().isActive()) {
            owner.setSelected(true);
        }

        action.run();

        // redraw the owner to reflect the new toggled state
        owner.redraw();
    }

}
