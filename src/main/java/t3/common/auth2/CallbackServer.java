/*
 * Runs an embedded Jetty server on a port the system picks, with one servlet mapped to the
 * callback path. The servlet completes authCode with the code from the redirect and then blocks on
 * sessionFuture, which the creator must complete once that code is exchanged. The server is
 * already running when the constructor returns, so getCallbackUrl can be handed out at once, and
 * stop shuts it down.
 */
package t3.common.auth2;

import java.net.URI;
import java.util.concurrent.CompletableFuture;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.pmw.tinylog.Logger;

import t3.common.auth.AccountDetails;
import app.utils.AppInfo;

class CallbackServer {
    private static final boolean DEBUG = false;
    private static final String CALLBACK_PATH = "/authenticated";

    private final Server server;
    private final int port;
    /**
     * Supplied by the creator; the servlet waits on it before replying to the browser.
     */
    final CompletableFuture<AccountDetails> sessionFuture;
    final CompletableFuture<String> authCode = new CompletableFuture<>();

    public CallbackServer(CompletableFuture<AccountDetails> sessionFuture) throws Exception {
        this.sessionFuture = sessionFuture;
        // Port 0 asks for any free port; the real port is read back from the connector after
        // start.
        server = new Server(0);
        // Daemon threads keep a still-running server from holding the JVM open.
        enableDaemonThreads(server);
        ServletHandler apiHandler = new ServletHandler();
        apiHandler.addServletWithMapping(new ServletHolder(new CallbackServlet(this)), CALLBACK_PATH);
        server.setHandler(apiHandler);
        server.start();
        port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    private static void enableDaemonThreads(Server server) {
        if (server.getThreadPool() instanceof QueuedThreadPool) {
            ((QueuedThreadPool) server.getThreadPool()).setDaemon(true);
        } else {
            Logger.warn("Cannot instruct Jetty server to run as daemon");
        }
    }

    public String getCallbackUrl() {
        return "http://127.0.0.1:" + port + CALLBACK_PATH;
    }

    public void stop() {
        try {
            server.stop();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public CompletableFuture<String> getAuthCode() {
        return authCode;
    }

    static boolean isAllowedOrigin(String requestOrigin) {
        try {
            String host = new URI(requestOrigin).getHost();
            if (host.endsWith(".webapp.example")) {
                return true;
            } else if (AppInfo.isDevelopmentBuild() && host.equals("localhost")) {
                return true;
            }
        } catch (Exception e) {
            Logger.warn(e);
        }

        return false;
    }
}
