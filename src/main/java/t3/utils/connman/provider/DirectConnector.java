/*
 * Connects synchronously through the resolver singleton and funnels both thrown exceptions and
 * failures reported in the outcome into a single throw of the outcome's exception.
 */
package t3.utils.connman.provider;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionOutcome;
import app.utils.connman.MongoConnectionInfo;
import t3.utils.connman.pool.MongoConnectionResolver;

public class DirectConnector implements AuthCredentials {

  @Override
  public Connection2 connect(MongoConnectionInfo connectionInfo) throws Throwable {
    ConnectionOutcome outcome = new ConnectionOutcome();
    Connection2 conn = null;
    try {
      conn = MongoConnectionResolver.getInstance().resolve(connectionInfo, outcome);
    } catch (Exception e) {
      // Recording the exception lets the outcome decide success, so a resolve that throws is
      // reported the same way as one that fails without throwing.
      outcome.recordException(e);
    }
    if (!outcome.isSuccessful()) {
      throw outcome.getException();
    }
    return conn;
  }

}
