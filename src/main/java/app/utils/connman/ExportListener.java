package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the export dialog for the entries selected in the connection manager.
 */
class ExportListener extends SelectionAdapter {
    final ConnectionManagerDialog owner;

    ExportListener(ConnectionManagerDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.openExportDialog();
    }
}
