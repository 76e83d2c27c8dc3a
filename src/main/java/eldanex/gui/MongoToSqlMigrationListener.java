package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import t3.tasks.ui.ImportType;

/**
 * Opens the MongoDB to SQL migration for the collections selected in the connection tree.
 */
class MongoToSqlMigrationListener extends SelectionAdapter {

    final ConnectionTreeView view;

    MongoToSqlMigrationListener(ConnectionTreeView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.appWindow.executeActionOnEditor(ImportType.MIGRATION_TO_SQL);
    }
}
