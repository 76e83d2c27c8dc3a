package app.utils.connman;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;

import t3.utils.connman.errors.ConnectionException;

/**
 * Base for handlers of MongoConnectionInfo items. Subclasses supply URI building, parsing,
 * splitting, lookup by id and connecting, and log the connect steps.
 */
public abstract class ConnectionHandler extends ConnectionManagerBase<MongoConnectionInfo, Connection2, ConnectionManagerWindow> implements MessageLogger {

    /** True when the connections it opens are not wanted in the UI and are closed at once. */
    public abstract boolean isBackground();

    abstract String buildMongoUri(MongoConnectionInfo connection, boolean snapshotResources, boolean setRevealingFlag, boolean provideCipherPropsInUri, boolean useTlsInUri);

    @Override
    abstract String buildUriForIds(Collection<UUID> ids, boolean snapshotResources, boolean setRevealingFlag, boolean provideCipherPropsInUri, boolean useTlsInUri);

    /**
     * May throw ConnectionException for a URI it cannot parse.
     */
    @Override
    abstract Pair<String, UUID> parseUri(String uri) throws ConnectionException;

    @Override
    abstract List<String> splitUris(String javaUri);

    abstract MongoConnectionInfo findById(UUID id);

    abstract ListenableFuture<Connection2> connect(MongoConnectionInfo connection, MessageLogger msgLogger);

    /**
     * Only forwards to buildMongoUri with the same flags in the same order, so subclasses
     * implement that method instead.
     */
    @Override
    String buildUri(MongoConnectionInfo connection, boolean snapshotResources, boolean setRevealingFlag, boolean provideCipherPropsInUri, boolean useTlsInUri) {
        return buildMongoUri(connection, snapshotResources, setRevealingFlag, provideCipherPropsInUri, useTlsInUri);
    }
}
