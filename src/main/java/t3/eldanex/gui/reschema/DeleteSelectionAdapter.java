/*
 * Forwards each selection of its widget to the view's deleteSelected, ignoring the event's
 * details; the view is fixed at construction.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DeleteSelectionAdapter extends SelectionAdapter {

    final SchemaTreeView view;

    DeleteSelectionAdapter(SchemaTreeView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        view.deleteSelected();
    }
}
