/*
 * A Runnable that reports its connection to the owner's listener as the refresh result for the
 * owner's target, reading both owner fields when it runs.
 */
package app.utils.connman;

class ConnectionRefreshTask implements Runnable {
    final Connection2 connection;
    final ConnectionRefreshOwner owner;

    ConnectionRefreshTask(ConnectionRefreshOwner owner, Connection2 c) {
        this.owner = owner;
        this.connection = c;
    }

    @Override
    public void run() {
        this.owner.listener.connectionRefreshed(this.owner.target, this.connection);
    }
}
