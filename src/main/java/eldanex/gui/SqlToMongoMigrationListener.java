package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import t3.tasks.ui.ImportType;

/**
 * Opens the SQL to MongoDB migration for the connection selected in the connection tree.
 */
class SqlToMongoMigrationListener extends SelectionAdapter {

    final ConnectionTreeView view;

    SqlToMongoMigrationListener(ConnectionTreeView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.appWindow.executeActionOnEditor(ImportType.MIGRATION_FROM_SQL);
    }
}
