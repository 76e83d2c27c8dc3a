/*
 * Expands and then collapses every row of the dialog's document table, so collapseAllRows is
 * always the last call.
 */
package t3.eldanex.gui.collectionhistory;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PageListener extends SelectionAdapter {

    final RestoreConflictDialog controller;

    PageListener(RestoreConflictDialog controller) {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        controller.documentTable.expandAllRows();
        controller.documentTable.collapseAllRows();
    }
}
