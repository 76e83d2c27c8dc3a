package t3.utils.ssh;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.pmw.tinylog.Logger;

import app.utils.connman.CollectionNames;
import app.utils.ssh.SshAuthMode;
import app.utils.ssh.SshSettings;
import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.connection.channel.direct.LocalPortForwarder;
import net.schmizz.sshj.connection.channel.direct.Parameters;
import net.schmizz.sshj.transport.verification.PromiscuousVerifier;
import net.schmizz.sshj.userauth.keyprovider.KeyProvider;

/**
 * Opens SSH tunnels with the SSH settings of one connection and keeps the open ones by
 * connection, so that they can be closed together when the connection is closed.
 */
public final class SshTunnels {
    private static final Map<String, List<SshTunnel>> OPEN = new ConcurrentHashMap<>();

    private final String key;
    private final SshSettings settings;

    private SshTunnels(String key, SshSettings settings) {
        this.key = key;
        this.settings = settings;
    }

    public static SshTunnels forConnection(CollectionNames connection) {
        return new SshTunnels(String.valueOf(connection.getKey()), connection.getSshSettings());
    }

    /** Opens a tunnel from a free loopback port to the host and port as seen from the SSH server. */
    public SshTunnel openTunnel(String remoteHost, int remotePort) throws SshSessionException {
        SSHClient client = new SSHClient();
        try {
            File knownHosts = new File(System.getProperty("user.home"), ".ssh/known_hosts");
            if (knownHosts.isFile()) {
                client.loadKnownHosts(knownHosts);
            } else {
                Logger.warn("No known_hosts file; the host key of {} is not verified", settings.getHost());
                client.addHostKeyVerifier(new PromiscuousVerifier());
            }
            client.connect(settings.getHost(), settings.getPort());
            authenticate(client);

            ServerSocket serverSocket = new ServerSocket();
            serverSocket.setReuseAddress(true);
            serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
            Parameters parameters = new Parameters(serverSocket.getInetAddress().getHostAddress(),
                    serverSocket.getLocalPort(), remoteHost, remotePort);
            LocalPortForwarder forwarder = client.newLocalPortForwarder(parameters, serverSocket);
            SshTunnel tunnel = new SshTunnel(client, serverSocket, forwarder, remoteHost, remotePort);
            OPEN.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(tunnel);
            return tunnel;
        } catch (IOException | RuntimeException e) {
            try {
                client.disconnect();
            } catch (IOException ignored) {
                // The session failed already; nothing is left to close.
            }
            throw new SshSessionException("Could not open an SSH tunnel through " + settings.getDescription()
                    + " to " + remoteHost + ":" + remotePort + ": " + e.getMessage(), e);
        }
    }

    private void authenticate(SSHClient client) throws IOException {
        if (settings.getAuthMode() == SshAuthMode.PRIVATE_KEY) {
            String path = settings.getPrivateKeyPath();
            KeyProvider keys;
            if (settings.isPrivateKeyUsePassword()) {
                char[] passphrase = settings.getPassphrase().withPassword(cs -> cs == null ? new char[0] : cs);
                keys = client.loadKeys(path, passphrase);
            } else {
                keys = client.loadKeys(path);
            }
            client.authPublickey(settings.getUsername(), keys);
        } else {
            char[] password = settings.getPassword().withPassword(cs -> cs == null ? new char[0] : cs);
            client.authPassword(settings.getUsername(), password);
        }
    }

    /** Closes the tunnels opened for the connection of the given key. */
    static void closeAll(String key) {
        List<SshTunnel> tunnels = OPEN.remove(key);
        if (tunnels == null) {
            return;
        }
        for (SshTunnel tunnel : tunnels) {
            try {
                tunnel.close();
            } catch (IOException e) {
                Logger.warn(e, "Could not close an SSH tunnel");
            }
        }
    }

    /** Closes the tunnels opened for the connection. */
    public static void closeAll(CollectionNames connection) {
        closeAll(String.valueOf(connection.getKey()));
    }
}
