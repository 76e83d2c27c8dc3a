package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Include in import" in the context menu of the import dialog: checks the selected rows.
 */
class ConnectionOpenAction extends SelectionAdapter {

    final ImportConnectionsDialog owner;

    ConnectionOpenAction(ImportConnectionsDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.setChecked(true);
    }
}
