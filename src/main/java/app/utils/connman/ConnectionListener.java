package app.utils.connman;

/**
 * Told when a connection is closed, so that views holding it can let it go.
 */
@FunctionalInterface
public interface ConnectionListener {
    void connectionClosed(Connection2 connection);
}
