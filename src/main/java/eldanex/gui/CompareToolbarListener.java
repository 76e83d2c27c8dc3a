package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.ToolbarAction;
import t3.utils.telemetry.Telemetry;

/**
 * Toolbar handler for the compare icon; TabOpener.addIndex opens the compare tab.
 */
class CompareToolbarListener extends SelectionAdapter {
    @Override
    public void widgetSelected(SelectionEvent e) {
        GlobalToolbar.hideTooltip();
        Telemetry.INSTANCE.logClickOnToolbarIcon(ToolbarAction.COMPARE.getId());
        GlobalToolbar.appWindow.addIndex();
    }
}
