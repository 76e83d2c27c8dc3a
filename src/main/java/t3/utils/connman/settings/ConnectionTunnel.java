package t3.utils.connman.settings;

import com.thoughtworks.xstream.XStream;

import app.utils.ssh.SshConfig;
import app.utils.ssh.SshConfigConverter;

/**
 * How a connection's SSH tunnel settings are written to and read from the connection XML.
 */
public final class ConnectionTunnel {

    private ConnectionTunnel() {
    }

    public static void configureXStream(XStream xStream) {
        xStream.alias("ssh", SshConfig.class);
        xStream.registerConverter(new SshConfigConverter() { });
    }
}
