/*
 * Toolbar handler that hides the toolbar tooltip, logs the click under the tasks action id through
 * telemetry, then opens the tasks tab through openTasksTabDefault.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.ToolbarAction;
import t3.utils.telemetry.Telemetry;

class TasksToolbarListener extends SelectionAdapter {
	@Override
	public void widgetSelected(SelectionEvent arg0) {
		GlobalToolbar.hideTooltip();
		Telemetry.INSTANCE.logClickOnToolbarIcon(ToolbarAction.TASKS.getId());
		GlobalToolbar.appWindow.openTasksTabDefault();
	}
}
