package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Imports the connection strings of a file chosen by the user into the import dialog.
 */
class OpenUriFileListener extends SelectionAdapter {

    final ImportConnectionsDialog owner;

    OpenUriFileListener(ImportConnectionsDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.importFromFile();
    }
}
