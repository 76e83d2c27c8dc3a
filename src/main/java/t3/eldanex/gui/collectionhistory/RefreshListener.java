/*
 * Clears the dialog document table's row selection and then reloads its rows, so reloadRows always
 * runs with an empty selection.
 */
package t3.eldanex.gui.collectionhistory;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshListener extends SelectionAdapter {

    final RestoreConflictDialog controller;

    RefreshListener(RestoreConflictDialog controller) {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        controller.documentTable.clearRowSelection();
        controller.documentTable.reloadRows();
    }
}
