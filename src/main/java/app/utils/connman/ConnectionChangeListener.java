package app.utils.connman;

/**
 * Told when a connection's state (databases, collections, settings) has changed.
 */
@FunctionalInterface
public interface ConnectionChangeListener {
    void connectionChanged(Connection2 connection);
}
