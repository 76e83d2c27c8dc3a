package app.utils.connman;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

/**
 * Background task of ConnectionManager.connectFromId: opens the prepared connection and hands it,
 * together with the connection it replaces, to the callback on the UI thread.
 */
class ConnectRunnable implements Runnable {

    private final ConnectionManager manager;
    private final Shell parent;
    private final MongoConnectionInfo connectionInfo;
    private final ConnectionCallback callback;
    private final Connection2 previous;

    ConnectRunnable(ConnectionManager manager, Shell parent, MongoConnectionInfo connectionInfo,
            ConnectionCallback callback, Connection2 previous) {
        this.manager = manager;
        this.parent = parent;
        this.connectionInfo = connectionInfo;
        this.callback = callback;
        this.previous = previous;
    }

    @Override
    public void run() {
        Connection2 connection = null;
        try {
            connection = manager.openConnection(connectionInfo);
        } catch (ReplicaConnectException e) {
            Logger.warn(e, "Failed to connect to " + connectionInfo.getName());
        }
        final Connection2 result = connection;
        Display display = parent != null && !parent.isDisposed() ? parent.getDisplay() : Display.getDefault();
        display.asyncExec(() -> callback.connectionRefreshed(previous, result));
    }
}
