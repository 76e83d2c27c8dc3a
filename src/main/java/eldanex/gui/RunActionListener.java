package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Runs the action held by a menu item contributor each time the widget it is attached to is
 * selected.
 */
class RunActionListener extends SelectionAdapter {

    final MenuItemContributor action;

    RunActionListener(MenuItemContributor contributor) {
        this.action = contributor;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.action.action.run();
    }
}
