/*
 * Endpoint that reports the configured host and port, or the local host and port of an SSH tunnel
 * when one is given. On close it shuts that tunnel if present and then disconnects the tunnels for
 * the stored connection settings.
 */
package t3.veltavio.dialect;

import t3.veltavio.connection.SqlConnectionItem;
import t3.utils.ssh.SshTunnel;
import t3.utils.tunnel.Tunnels;

class TunnelEndpoint implements Endpoint {

    final SshTunnel tunnel;
    final String host;
    final int port;
    final SqlConnectionItem session;
    final SqlDialect dialect;

    TunnelEndpoint(SqlDialect dialect, SshTunnel tunnel, String host, int port, SqlConnectionItem session) {
        this.dialect = dialect;
        this.tunnel = tunnel;
        this.host = host;
        this.port = port;
        this.session = session;
    }

    // without a tunnel the configured host and port are used directly
    @Override
    public String getHost() {
        return tunnel == null ? host : tunnel.getLocalHost();
    }

    @Override
    public int getPort() {
        return tunnel == null ? port : tunnel.getLocalPort();
    }

    @Override
    public void close() throws Exception {
        if (tunnel != null) {
            tunnel.close();
        }
        // This runs even when there is no tunnel, but it is skipped if tunnel.close throws.
        Tunnels.disconnect(session);
    }

}
