package t3.utils.tunnel;

import app.utils.connman.CollectionNames;
import t3.utils.ssh.SshTunnels;

/**
 * Closes the SSH tunnels that a connection opened, once the connection no longer needs them.
 */
public final class Tunnels {

    private Tunnels() {
    }

    public static void disconnect(CollectionNames connection) {
        if (connection != null) {
            SshTunnels.closeAll(connection);
        }
    }
}
