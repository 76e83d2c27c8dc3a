/*
 * Selection handler that resets the handler's sorting and filtering: both sort buttons are
 * unselected and the sort field returns to index name. The filter is then cleared and reapplied,
 * and the status is refreshed.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetSelectionListener extends SelectionAdapter {
    final ContextMenuHandler view;
    ResetSelectionListener(ContextMenuHandler view) {
        this.view = view;
    }
    @Override
    public void widgetSelected(SelectionEvent e) {
        view.byValueButton.setSelection(false);
        view.byNameButton.setSelection(false);
        view.sortField = IndexSortField.INDEX_NAME;
        view.clearFilter();
        view.applyFilter();
        view.refreshStatus();
    }
}
