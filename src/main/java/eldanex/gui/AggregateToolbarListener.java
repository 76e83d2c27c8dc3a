/*
 * On selection, hides the global toolbar tooltip, logs a toolbar click under the aggregate
 * action's id, then refreshes the app window's active editor.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.ToolbarAction;
import t3.utils.telemetry.Telemetry;

class AggregateToolbarListener extends SelectionAdapter {
	@Override
	public void widgetSelected(SelectionEvent event) {
		GlobalToolbar.hideTooltip();
	    Telemetry.INSTANCE.logClickOnToolbarIcon(ToolbarAction.AGGREGATE.getId());
	    GlobalToolbar.appWindow.refreshActiveEditor();
	}
}
