package t3.utils.ssh;

import java.io.Closeable;
import java.io.IOException;
import java.net.ServerSocket;

import org.pmw.tinylog.Logger;

import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.connection.channel.direct.LocalPortForwarder;

/**
 * One open SSH tunnel: a port on the loopback interface whose connections are forwarded through
 * an SSH session to a remote host and port.
 */
public class SshTunnel implements Closeable {
    private final SSHClient client;
    private final ServerSocket serverSocket;
    private final LocalPortForwarder forwarder;
    private final String remoteHost;
    private final int remotePort;

    SshTunnel(SSHClient client, ServerSocket serverSocket, LocalPortForwarder forwarder, String remoteHost, int remotePort) {
        this.client = client;
        this.serverSocket = serverSocket;
        this.forwarder = forwarder;
        this.remoteHost = remoteHost;
        this.remotePort = remotePort;
        Thread thread = new Thread(this::listen, "SSH tunnel to " + remoteHost + ":" + remotePort);
        thread.setDaemon(true);
        thread.start();
    }

    private void listen() {
        try {
            forwarder.listen();
        } catch (IOException e) {
            if (isOpen()) {
                Logger.warn(e, "SSH tunnel to {}:{} stopped", remoteHost, remotePort);
            }
        }
    }

    public String getLocalHost() {
        return serverSocket.getInetAddress().getHostAddress();
    }

    public int getLocalPort() {
        return serverSocket.getLocalPort();
    }

    public String getRemoteHost() {
        return remoteHost;
    }

    public int getRemotePort() {
        return remotePort;
    }

    /** True while the local port accepts connections and the SSH session is up. */
    public boolean isOpen() {
        return !serverSocket.isClosed() && client.isConnected() && client.isAuthenticated();
    }

    @Override
    public void close() throws IOException {
        try {
            forwarder.close();
            serverSocket.close();
        } finally {
            client.disconnect();
        }
    }
}
