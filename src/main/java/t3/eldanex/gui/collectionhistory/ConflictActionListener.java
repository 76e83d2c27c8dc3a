/*
 * Selects every row of the dialog's document table and then recomputes its summary, so the summary
 * is built after the selection has changed.
 */
package t3.eldanex.gui.collectionhistory;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConflictActionListener extends SelectionAdapter {

    final RestoreConflictDialog controller;

    ConflictActionListener(RestoreConflictDialog controller) {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        controller.documentTable.selectAllRows();
        controller.documentTable.refreshSummary();
    }
}
