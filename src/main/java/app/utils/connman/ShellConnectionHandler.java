package app.utils.connman;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.utils.connman.errors.ConnectionException;

/**
 * Connection handler of a main window: it opens the window's connections again through the
 * connection manager, asking for missing credentials on the window's shell, and logs the steps.
 */
public class ShellConnectionHandler extends ConnectionHandler {

    private final Shell shell;
    private String name = "";

    public ShellConnectionHandler(Shell shell) {
        this.shell = shell;
        connectionTree = manager().getTreeManager();
    }

    private static ConnectionManager manager() {
        return ConnectionManager.getInstance();
    }

    @Override
    public Shell getParentShell() {
        return shell.isDisposed() ? super.getParentShell() : shell;
    }

    /** Once the window is closed, a connection opened for it is no longer wanted. */
    @Override
    public boolean isBackground() {
        return shell.isDisposed();
    }

    @Override
    public List getActions() {
        return manager().getActions();
    }

    @Override
    String buildMongoUri(MongoConnectionInfo connection, boolean snapshotResources, boolean setRevealingFlag, boolean provideCipherPropsInUri, boolean useTlsInUri) {
        return manager().buildUri(connection, snapshotResources, setRevealingFlag, provideCipherPropsInUri, useTlsInUri);
    }

    @Override
    String buildUriForIds(Collection<UUID> ids, boolean snapshotResources, boolean setRevealingFlag, boolean provideCipherPropsInUri, boolean useTlsInUri) {
        return manager().buildUriForIds(ids, snapshotResources, setRevealingFlag, provideCipherPropsInUri, useTlsInUri);
    }

    /** The name and id of the connection that the URI describes. */
    @Override
    Pair<String, UUID> parseUri(String uri) throws ConnectionException {
        MongoConnectionInfo connection = ConnectionStringParser.parseUri(uri).getKey();
        return new Pair<>(connection.getName(), connection.getId());
    }

    /** One URI a line; blank lines are skipped. */
    @Override
    List<String> splitUris(String javaUri) {
        return Arrays.stream(javaUri.split("\\R")).map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toList());
    }

    @Override
    MongoConnectionInfo findById(UUID id) {
        return manager().findById(id);
    }

    /**
     * Prompts for what the connection lacks on this thread, then connects in the background. The
     * future is null when the prompts were cancelled.
     */
    @Override
    ListenableFuture<Connection2> connect(MongoConnectionInfo connection, MessageLogger msgLogger) {
        MongoConnectionInfo prepared = manager().prepareConnection(connection, getParentShell());
        if (prepared == null) {
            return null;
        }
        MessageLogger logger = msgLogger != null ? msgLogger : this;
        return manager().submit(() -> manager().getConnectionPool().connect(prepared, logger, null));
    }

    @Override
    public synchronized String getName() {
        return name;
    }

    @Override
    public synchronized void logLine(String message) {
        name = message;
        Logger.info(message);
    }

    @Override
    public void flush() {
    }

    @Override
    public void log(String message, boolean success, Throwable error, boolean trackStatus) {
        if (error != null || success) {
            Logger.warn(error, message);
        } else {
            Logger.info(message);
        }
    }
}
