/*
 * Adds an empty key/value row to the shared table model when the bound widget is selected.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.diff.rows.KeyValueRow;
import app.utils.docsview.ListTableViewer;

class AddRowSelectionAdapter extends SelectionAdapter {
    final ListTableViewer viewer;
    final TableModel model;

    AddRowSelectionAdapter(TableModel t, ListTableViewer v) {
        this.model = t;
        this.viewer = v;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        this.model.rows.add(new KeyValueRow("", ""));
        // The model list is changed directly, so the viewer shows the new row only after this
        // refresh.
        this.viewer.refresh();
    }
}
