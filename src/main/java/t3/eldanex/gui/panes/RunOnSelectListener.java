/*
 * Adapts a Runnable to SWT selection: each widgetSelected call runs the action, whatever the event
 * details; the owning tab is only held.
 */
package t3.eldanex.gui.panes;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunOnSelectListener extends SelectionAdapter {

    final SidebarTabBase owner;
    final Runnable action;

    RunOnSelectListener(SidebarTabBase owner, Runnable action) {
        this.owner = owner;
        this.action = action;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        action.run();
    }

}
