/*
 * On a toolbar click, hides GlobalToolbar's tooltip, logs the click under the IntelliShell action
 * id, then calls openSelectionShell on GlobalToolbar's static appWindow.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.ToolbarAction;
import t3.utils.telemetry.Telemetry;

class ShowIntelliShellListener extends SelectionAdapter {

	@Override
	public void widgetSelected(SelectionEvent selectionEvent) {

		GlobalToolbar.hideTooltip();

		Telemetry.INSTANCE.logClickOnToolbarIcon(ToolbarAction.INTELLISHELL.getId());

		GlobalToolbar.appWindow.openSelectionShell();
	}
}
