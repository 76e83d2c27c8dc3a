/*
 * Strategy for opening a Connection2 from connection info; any failure propagates as a Throwable.
 */
package t3.utils.connman.provider;

import app.utils.connman.Connection2;
import app.utils.connman.MongoConnectionInfo;

public interface AuthCredentials {

  Connection2 connect(MongoConnectionInfo connectionInfo) throws Throwable;

}
