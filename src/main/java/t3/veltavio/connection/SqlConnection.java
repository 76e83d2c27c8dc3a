package t3.veltavio.connection;

import java.net.Proxy;

import app.utils.connman.BaseConnection;
import t3.model.ItemRecord;
import t3.veltavio.SqlFormat;

/**
 * What telemetry and the main window read of a SQL connection: its dialect, proxy and sharing.
 */
public interface SqlConnection extends BaseConnection {

    SqlFormat getDialect();

    Proxy getProxy();

    ItemRecord getSharingInfo();
}
