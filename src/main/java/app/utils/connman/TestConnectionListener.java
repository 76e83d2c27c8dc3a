package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Tests the connection as entered in the connection dialog, showing the steps in a progress dialog.
 */
class TestConnectionListener extends SelectionAdapter {

    final ConnectionDialog owner;

    TestConnectionListener(ConnectionDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        final MongoConnectionInfo info;
        try {
            owner.readFields();
            info = owner.buildConnection();
        } catch (Exception ex) {
            owner.showError(ex);
            return;
        }
        final ProgressTrackerDialog progress = owner.createErrorDialog();
        progress.showConnectingTo(info);
        progress.setCloseWhenDone(false);
        progress.setAutoOpen(false);
        owner.updateButtons(false);
        try {
            if (ConnectionManager.getInstance().connectAsync(info, ConnectionOrigin.TEST_CONNECTION, progress) != null) {
                progress.setBlockOnOpen(true);
                progress.open();
            }
        } finally {
            owner.updateButtons(true);
        }
    }
}
