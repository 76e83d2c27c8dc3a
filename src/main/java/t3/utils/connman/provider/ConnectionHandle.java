/*
 * Lazily opens one shared connection and counts its users: getConnection connects on first use and
 * increments the count, release decrements it, and when the count reaches zero a background thread
 * closes the connection five seconds later unless it has been taken again. A connect failure is
 * stored and rethrown to every later caller, and nothing clears it, so the handle stays failed.
 * The count, the connection and the delayed disconnect all change under the handle's lock, so each
 * successful getConnection must be matched by exactly one release.
 */
package t3.utils.connman.provider;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.Validate;

import app.utils.AppInfo;
import app.utils.BackgroundTask;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionManager;
import app.utils.connman.ReplicaConnectException;
import app.utils.connman.MongoConnectionInfo;

public final class ConnectionHandle implements ConnectionProvider {

  /**
   * Shared by all handles, so their delayed disconnects run one at a time on a single thread; the
   * application's shutdown hook shuts it down.
   */
  private static final ScheduledExecutorService disconnectExecutor = Executors.newSingleThreadScheduledExecutor(BackgroundTask.threadFactory("CachedConnectionProvider disconnection thread"));

  static {
    AppInfo.addShutdownHook(() -> disconnectExecutor.shutdown());
  }

  private final MongoConnectionInfo connectionInfo;
  private final AuthCredentials connector;
  private Connection2 connection;
  private volatile Throwable failure;
  /**
   * Counts successful getConnection calls not yet released; calls that throw never increment it.
   */
  private int userCount = 0;

  public ConnectionHandle(MongoConnectionInfo connectionInfo, AuthCredentials connector) {
    Validate.notNull(connectionInfo, "connectionInfo must not be null");
    this.connectionInfo = connectionInfo;
    this.connector = connector;
  }
  
  @Override
  public MongoConnectionInfo getInfo() {
    return connectionInfo;
  }

  @Override
  public synchronized Connection2 getConnection() throws ReplicaConnectException {
    // Guard - Try to connect if we aren't already
    if (connection == null && failure == null) {
      connectOnce();
    }
    
    // Guard - throw the failure exception if there is one
    if (failure != null) {
      if (failure instanceof ReplicaConnectException) {
        throw (ReplicaConnectException) failure;
      } else if (failure instanceof RuntimeException) {
        throw (RuntimeException) failure;
      } else {
        // Checked failures of other types are wrapped so that the method declares only
        // ReplicaConnectException.
        throw new ReplicaConnectException(failure.getMessage(), failure);
      }
    }

    // Increment user count and return the connection
    userCount++;
    return connection;
  }

  private void connectOnce() {
    // Try to connect
    try {
      this.connection = connector.connect(connectionInfo);
    } catch (Throwable e) {
      this.failure = e;
    }

    // Guard - Disconnect if there was a failure and connecting was partially successful
    if (failure != null && connection != null) {
      disconnect();
    }
  }

  @Override
  public synchronized void release() {
    // Bookkeeping
    if (userCount == 0) {
      throw new IllegalStateException("No users to detach");
    }
    userCount--;
    if (userCount == 0) {
      // Disconnect after a short delay if nobody has taken the connection again.
      disconnectExecutor.schedule(this::disconnectIfIdle, 5, TimeUnit.SECONDS);
    }
  }

  private synchronized void disconnectIfIdle() {
    if (userCount == 0) {
      if (connection != null) {
        disconnect();
      }
    }
  }

  private void disconnect() {
    ConnectionManager.getInstance().closeConnection(connection);
    connection = null;
  }

}
