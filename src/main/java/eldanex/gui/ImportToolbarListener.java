/*
 * Toolbar handler that hides the toolbar tooltip, logs the click under the import action id
 * through telemetry, then calls exportActiveEditor on the application window.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.ToolbarAction;
import t3.utils.telemetry.Telemetry;

class ImportToolbarListener extends SelectionAdapter {
	@Override
	public void widgetSelected(SelectionEvent arg0) {
		GlobalToolbar.hideTooltip();
		Telemetry.INSTANCE.logClickOnToolbarIcon(ToolbarAction.IMPORT.getId());
		GlobalToolbar.appWindow.exportActiveEditor();
	}
}
