package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows the connection string of a connection: the one being edited in the connection dialog, or
 * the one selected in the connection manager.
 */
class ToUriListener extends SelectionAdapter {

    final ConnectionDialog dialog;
    final ConnectionManagerDialog manager;

    ToUriListener(ConnectionDialog dialog) {
        this.dialog = dialog;
        this.manager = null;
    }

    ToUriListener(ConnectionManagerDialog manager) {
        this.dialog = null;
        this.manager = manager;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (manager != null) {
            manager.openUriExport();
            return;
        }
        final MongoConnectionInfo info;
        try {
            dialog.readFields();
            info = dialog.buildConnection();
        } catch (Exception ex) {
            dialog.showError(ex);
            return;
        }
        final PageNavigator navigator = new PageNavigator(dialog.getShell(), false);
        navigator.setEntry(info);
        navigator.setManager(ConnectionManager.getInstance());
        navigator.setDialogTitle("Export URI");
        navigator.open();
    }
}
