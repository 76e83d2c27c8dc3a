/*
 * Keeps only the connections selected in the ConnectionManager's viewer. Every connection in the
 * current view tree that is not selected is disconnected, and then the manager refreshes. Example:
 * with A, B and C open and A and C selected, only B is disconnected. An empty selection
 * disconnects all of them.
 */
package app.utils.gui;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import eldanex.gui.TabOpener;
import app.utils.connman.Connection2;
import t3.utils.tree.ConnectionNode2;

class SyncSelectionListener extends SelectionAdapter {
    final ConnectionManager owner;

    SyncSelectionListener(ConnectionManager manager) {
        this.owner = manager;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        List<Connection2> list = TabOpener.getCurrent().getViewTree().getConnections();

        List<ConnectionNode2> itemsList = this.owner.viewer.getStructuredSelection().toList();

        Set<?> itemSet = itemsList.stream().map(ConnectionNode2::getConnection).collect(Collectors.toSet());

        for (Connection2 conn : list) {
            if (!itemSet.contains(conn)) {
                TabOpener.getCurrent().getMongoService().disconnect(conn);
            }
        }

        this.owner.refresh(true, null);
        // The selection taken before the refresh is set again afterwards.
        this.owner.viewer.setSelection(new StructuredSelection(itemsList));
        this.owner.updateControls();
    }
}
