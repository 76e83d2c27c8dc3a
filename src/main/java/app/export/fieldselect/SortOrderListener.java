/*
 * Turns the sort combo's current text back into a SortOrder constant and applies it to the panel;
 * valueOf throws if the text is not an exact constant name.
 */
package app.export.fieldselect;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.docsview.tableview.SortOrder;

class SortOrderListener extends SelectionAdapter {

    final FieldSelectorPanel selector;

    SortOrderListener(FieldSelectorPanel selector) {
        this.selector = selector;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        selector.applySort(SortOrder.valueOf(selector.sortCombo.getText()));
    }

}
