package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.ToolbarAction;
import t3.tasks.ui.ImportType;
import t3.utils.telemetry.Telemetry;

/**
 * Toolbar handler for the data masking icon: opens data masking for the focused tab or the tree
 * selection.
 */
class ConnectionWidget extends SelectionAdapter {
    @Override
    public void widgetSelected(SelectionEvent e) {
        GlobalToolbar.hideTooltip();
        Telemetry.INSTANCE.logClickOnToolbarIcon(ToolbarAction.DATAMASKING.getId());
        GlobalToolbar.appWindow.executeActionOnEditor(ImportType.DATA_MASKING);
    }
}
