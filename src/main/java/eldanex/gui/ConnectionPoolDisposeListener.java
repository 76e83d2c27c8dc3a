/*
 * Closes a connection when the widget it listens to is disposed, so the connection lives no longer
 * than that widget.
 */
package eldanex.gui;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

import app.utils.connman.Connection2;
import t3.utils.connman.errors.ConnectOptions;

class ConnectionPoolDisposeListener implements DisposeListener {

    final Connection2 connection;
    final ConnectOptions connectionPool;
    final TabOpener owner;

    ConnectionPoolDisposeListener(TabOpener owner, Connection2 connection, ConnectOptions connectionPool) {
        this.owner = owner;
        this.connection = connection;
        this.connectionPool = connectionPool;
    }

    @Override
    public void widgetDisposed(DisposeEvent e) {
        // The connection is closed only when both the connection and the pool options were given;
        // if either is null, disposal leaves everything as it is.
        if (this.connection != null && this.connectionPool != null) {
            this.connection.close();
        }
    }
}
