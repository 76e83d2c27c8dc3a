package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Imports the connection strings held in the clipboard into the import dialog.
 */
class ImportFromClipboardListener extends SelectionAdapter {

    final ImportConnectionsDialog owner;

    ImportFromClipboardListener(ImportConnectionsDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.importFromClipboard();
    }
}
