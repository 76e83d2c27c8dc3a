package t3.utils.connman.provider;

import app.utils.connman.Connection2;
import app.utils.connman.ReplicaConnectException;
import app.utils.connman.MongoConnectionInfo;

/**
 * Source of a shared connection. Every successful getConnection must be matched by exactly one
 * release.
 */
public interface ConnectionProvider {
  
  /** @return the parameters describing the intended connect */
  MongoConnectionInfo getInfo();

  /**
   * Returns the connection. May make a fresh connection.
   * Maintains an internal reference count of users.
   *
   * @return a connection
   */
  Connection2 getConnection() throws ReplicaConnectException;

  /** Decrements the reference count and cleans up the connection if it's idle. */
  void release();
  
}
