package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.ToolbarAction;
import t3.utils.telemetry.Telemetry;

/**
 * Toolbar handler for the export icon: opens the export wizard for the active tab.
 */
class ExportToolbarListener extends SelectionAdapter {
    @Override
    public void widgetSelected(SelectionEvent e) {
        GlobalToolbar.hideTooltip();
        Telemetry.INSTANCE.logClickOnToolbarIcon(ToolbarAction.EXPORT.getId());
        GlobalToolbar.appWindow.exportCurrent();
    }
}
