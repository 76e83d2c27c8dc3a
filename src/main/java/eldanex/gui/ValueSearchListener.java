/*
 * Toolbar selection handler that hides the global toolbar tooltip, logs the click under the
 * value-search action id, and opens the value search through the application window.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.ToolbarAction;
import t3.utils.telemetry.Telemetry;

class ValueSearchListener extends SelectionAdapter {
    ValueSearchListener() {
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        GlobalToolbar.hideTooltip();
        Telemetry.INSTANCE.logClickOnToolbarIcon(ToolbarAction.VALUE_SEARCH.getId());
        GlobalToolbar.appWindow.openValueSearch();
    }
}
