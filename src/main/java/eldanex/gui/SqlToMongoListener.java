package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.tasks.ui.ImportType;
import app.utils.ToolbarAction;
import t3.utils.telemetry.Telemetry;

/**
 * Toolbar menu handler that hides the tooltip, logs the click and opens the migration from an SQL
 * database to MongoDB.
 */
class SqlToMongoListener extends SelectionAdapter {


    SqlToMongoListener(ToolbarMenuDropdownListener listener) {
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        GlobalToolbar.hideTooltip();
        Telemetry.INSTANCE.logClickOnToolbarIcon(ToolbarAction.SQLTOMONGO.getId());
        GlobalToolbar.appWindow.executeActionOnEditor(ImportType.MIGRATION_FROM_SQL);
    }
}
