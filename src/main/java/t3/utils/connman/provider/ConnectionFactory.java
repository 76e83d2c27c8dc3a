/*
 * Builds ConnectionHandles around a connector: managed handles connect through the
 * ConnectionManager singleton, direct ones through the resolver, and create accepts any connector.
 */
package t3.utils.connman.provider;

import app.utils.connman.ConnectionManager;
import app.utils.connman.MongoConnectionInfo;

public class ConnectionFactory {

  public static ConnectionHandle createManaged(MongoConnectionInfo connectionInfo) {
    // Each handle gets its own ManagedConnector, and all of them share the singleton manager.
    return create(connectionInfo, new ManagedConnector(ConnectionManager.getInstance()));
  }
  
  public static ConnectionHandle createDirect(MongoConnectionInfo connectionInfo) {
    return create(connectionInfo, new DirectConnector());
  }
  
  public static ConnectionHandle create(MongoConnectionInfo connectionInfo, AuthCredentials connector) {
    return new ConnectionHandle(connectionInfo, connector);
  }

}
