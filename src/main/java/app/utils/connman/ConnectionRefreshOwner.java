package app.utils.connman;

/**
 * Pairs a connection being refreshed with the callback that wants the refreshed one.
 */
class ConnectionRefreshOwner {
    final Connection2 target;
    final ConnectionCallback listener;

    ConnectionRefreshOwner(Connection2 target, ConnectionCallback listener) {
        this.target = target;
        this.listener = listener;
    }
}
