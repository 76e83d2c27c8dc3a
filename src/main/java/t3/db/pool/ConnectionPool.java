/*
 * Lends out one shared connection at a time. The constructor queues it, getConnection blocks until
 * it is idle and then hands out a proxy that puts it back in the queue on close, and close shuts
 * the connection if it is idle.
 */
package t3.db.pool;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.LinkedBlockingQueue;

import org.pmw.tinylog.Logger;

public class ConnectionPool {
    private final LinkedBlockingQueue idleConnections = new LinkedBlockingQueue();

    ConnectionPool(Connection initConnection) {
        idleConnections.add(initConnection);
    }

    Connection getConnection() throws InterruptedException {
        Connection realConnection = takeConnection();
        // The handler calls returnConnection when close is invoked and forwards every other call,
        // so callers release the connection by closing the proxy.
        return (Connection) Proxy.newProxyInstance(
                Connection.class.getClassLoader(),
                new Class[]{Connection.class},
                new PooledConnectionHandler(this, realConnection));
    }

    void close() {
        try {
            Connection initConnection = (Connection) idleConnections.poll();
            if (initConnection != null) {
                initConnection.close();
            }
        } catch (SQLException e) {
            Logger.error(e);
            throw new RuntimeException(e);
        }
    }

    private Connection takeConnection() throws InterruptedException {
        return (Connection) idleConnections.take();
    }

    final void returnConnection(Connection connection) throws InterruptedException {
        idleConnections.put(connection);
    }
}
