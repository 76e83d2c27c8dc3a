package app.utils.connman;

/**
 * Receives the result of a connect or refresh: the connection asked about and the live one, which
 * is null when connecting failed.
 */
@FunctionalInterface
public interface ConnectionCallback {
    void connectionRefreshed(Connection2 oldConnection, Connection2 newConnection);
}
