/*
 * Wraps an already open connection as a provider without reference counting: getConnection returns
 * the same instance every time, release does nothing, and info is read from the connection.
 */
package t3.utils.connman.provider;

import app.utils.connman.Connection2;
import app.utils.connman.ReplicaConnectException;
import app.utils.connman.MongoConnectionInfo;

public class FixedConnectionProvider implements ConnectionProvider {
  
  private final Connection2 connection;
  
  public FixedConnectionProvider(Connection2 conn) {
    this.connection = conn;
  }
  
  @Override
  public Connection2 getConnection() throws ReplicaConnectException {
    return connection;
  }

  @Override
  public void release() {
    // Not reference counted, so there is nothing to release.
  }

  @Override
  public MongoConnectionInfo getInfo() {
    return connection.getInfo();
  }
  
}
