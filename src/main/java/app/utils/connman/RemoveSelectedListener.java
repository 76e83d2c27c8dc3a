/*
 * Removes a list viewer's selected elements from the backing list and refreshes the viewer. An
 * empty selection does nothing. removeAll drops every element equal to a selected one, so
 * duplicates go too.
 */
package app.utils.connman;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveSelectedListener extends SelectionAdapter {
    final ListViewer viewer;
    final List items;
    final ConnectionDialog owner;

    RemoveSelectedListener(ConnectionDialog connectionDialog, ListViewer listViewer, List list) {
        this.owner = connectionDialog;
        this.viewer = listViewer;
        this.items = list;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        IStructuredSelection selection = (IStructuredSelection) this.viewer.getSelection();
        if (!selection.isEmpty()) {
            this.items.removeAll(selection.toList());
            this.viewer.refresh();
        }
    }
}
