/*
 * Handles the schema toolbar icon. It hides the toolbar tooltip, logs the click under the schema
 * action id, and then opens the schema tab through the toolbar's static window reference.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.ToolbarAction;
import t3.utils.telemetry.Telemetry;

class SchemaToolbarListener extends SelectionAdapter {
  @Override
  public void widgetSelected(final SelectionEvent aEvent) {
    GlobalToolbar.hideTooltip();
    Telemetry.INSTANCE.logClickOnToolbarIcon(ToolbarAction.SCHEMA.getId());
    GlobalToolbar.appWindow.openSchemaTab();
  }
}
