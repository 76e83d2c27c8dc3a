package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.ToolbarAction;
import t3.utils.telemetry.Telemetry;

/**
 * Global toolbar handler that hides the tooltip, logs the click and opens the roles manager for the
 * tree selection.
 */
class RolesToolbarListener extends SelectionAdapter {

    @Override
    public void widgetSelected(SelectionEvent event) {
        GlobalToolbar.hideTooltip();
        Telemetry.INSTANCE.logClickOnToolbarIcon(ToolbarAction.ROLES.getId());
        GlobalToolbar.appWindow.openRolesTabForSelection();
    }
}
