/*
 * Toolbar selection handler for the reschema action: hides the global toolbar tooltip, logs the
 * click with the action's id, and asks the application window to run reschema on the editor.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.tasks.ui.ImportType;
import app.utils.ToolbarAction;
import t3.utils.telemetry.Telemetry;

class ReschemaListener extends SelectionAdapter {

    ReschemaListener() {
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        GlobalToolbar.hideTooltip();
        Telemetry.INSTANCE.logClickOnToolbarIcon(ToolbarAction.RESCHEMA.getId());
        GlobalToolbar.appWindow.executeActionOnEditor(ImportType.RESCHEMA);
    }
}
