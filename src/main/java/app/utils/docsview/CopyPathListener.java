/*
 * Handles a selection by copying the array document view's current selection in FIELD_PATH mode.
 * The work is done by the view's copySelection.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CopyPathListener extends SelectionAdapter {
    final ArrayDocumentView elementListView;
    CopyPathListener(ArrayDocumentView elementListView) {
        this.elementListView = elementListView;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.elementListView.copySelection(ValueDisplayMode.FIELD_PATH);
    }
}
