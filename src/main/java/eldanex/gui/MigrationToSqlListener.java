/*
 * On selection, asks the connection tree view's app window to run the MIGRATION_TO_SQL import type
 * on its editor.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.tasks.ui.ImportType;

class MigrationToSqlListener extends SelectionAdapter {
	final ConnectionTreeView view;

	MigrationToSqlListener(ConnectionTreeView view) {
		this.view = view;
	}
	
	@Override
	public void widgetSelected(SelectionEvent event) {
		view.appWindow.executeActionOnEditor(
				ImportType.MIGRATION_TO_SQL);
	}
}
