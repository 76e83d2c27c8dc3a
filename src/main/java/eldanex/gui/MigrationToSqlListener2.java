/*
 * Toolbar selection handler for the migration-to-SQL action: it hides the global toolbar tooltip,
 * records the click for telemetry under the action's id, then asks the application window to run
 * that action on the editor.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.tasks.ui.ImportType;
import app.utils.ToolbarAction;
import t3.utils.telemetry.Telemetry;

class MigrationToSqlListener2 extends SelectionAdapter {

    final ToolbarMenuDropdownListener listener;

    MigrationToSqlListener2(ToolbarMenuDropdownListener listener) {
        this.listener = listener;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        GlobalToolbar.hideTooltip();
        Telemetry.INSTANCE.logClickOnToolbarIcon(ToolbarAction.MONGOTOSQL.getId());
        GlobalToolbar.appWindow.executeActionOnEditor(ImportType.MIGRATION_TO_SQL);
    }
}
