/*
 * Handles a click on the collection toolbar icon: hides the global toolbar tooltip, logs the click
 * to telemetry under the collection action id, then opens a collection.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.ToolbarAction;
import t3.utils.telemetry.Telemetry;

class CollectionToolbarListener extends SelectionAdapter {
    
    @Override
    public void widgetSelected(SelectionEvent e) {
        GlobalToolbar.hideTooltip();

        Telemetry.INSTANCE.logClickOnToolbarIcon(ToolbarAction.COLLECTION.getId());
        GlobalToolbar.appWindow.openCollection();
    }
}
