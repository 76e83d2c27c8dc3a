/*
 * Connects through the ConnectionManager's asynchronous connect, blocking until it completes and
 * rethrowing any error that the connect logged through a ConnectErrorCapture.
 */
package t3.utils.connman.provider;

import java.util.concurrent.atomic.AtomicReference;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionManager;
import app.utils.connman.ConnectionOrigin;
import app.utils.connman.MongoConnectionInfo;

public class ManagedConnector implements AuthCredentials {

  private final ConnectionManager connectionManager;

  public ManagedConnector(ConnectionManager connectionManager) {
    this.connectionManager = connectionManager;
  }

  @Override
  public Connection2 connect(MongoConnectionInfo connectionInfo) throws Throwable {
    AtomicReference errorHolder = new AtomicReference();
    Connection2 conn = (Connection2) connectionManager
        .connectAsync(connectionInfo, ConnectionOrigin.CONNECT, new ConnectErrorCapture(this, errorHolder))
        .get();
    Throwable t = (Throwable) errorHolder.get();
    // Errors arrive through the logger rather than the future, so they are checked only after get
    // returns.
    if (t != null) {
      throw t;
    }
    return conn;
  }

}
