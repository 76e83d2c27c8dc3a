/*
 * Keeps one managed ConnectionHandle per connection id and hands out its reference-counted
 * connection; entries are only ever added to the map.
 */
package t3.utils.connman.provider;

import java.util.HashMap;
import java.util.Map;

import app.utils.connman.Connection2;
import app.utils.connman.ReplicaConnectException;
import app.utils.connman.MongoConnectionInfo;

public class ConnectionCache {

  private final Map connectionsByUuid;
  
  public ConnectionCache() {
    this.connectionsByUuid = new HashMap();
  }

  public Connection2 getConnection(MongoConnectionInfo connInfo) throws ReplicaConnectException {
    // Only the lookup is synchronized here; connecting happens under the handle's own lock, so
    // different ids can connect at the same time.
    ConnectionProvider prov = getOrCreateProvider(connInfo);
    return prov.getConnection();
  }

  private synchronized ConnectionHandle getOrCreateProvider(MongoConnectionInfo connInfo) {
    return (ConnectionHandle) connectionsByUuid.computeIfAbsent(connInfo.getId(), (uuid) ->
        ConnectionFactory.createManaged(connInfo));
  }
  
}
