/*
 * Wraps the inherited asynchronous load so that callers of this node never receive a null result.
 * Both constructors pass straight through to LoadableNode.
 */
package app.sharing;

import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import t3.veltavio.connection.SqlConnectionItem;
import app.sharing.invite.ResourceAdapter;

public class DefaultingNodeFuture<T, U> extends LoadableNode {
    public DefaultingNodeFuture(ResourceAdapter rootHiveNode, MenuBuilder target) {
        super(rootHiveNode, target);
    }

    public DefaultingNodeFuture(String filterPattern, MenuBuilder filter) {
        super(filterPattern, filter);
    }

    /**
     * Only a normal completion is mapped; if the inherited future fails, thenApply passes the
     * exception through unchanged.
     */
    @Override
    public CompletableFuture load() {
        // a missing result is replaced by an empty item
        return super.load()
                .thenApply(t -> Objects.requireNonNullElseGet(t, SqlConnectionItem::new));
    }
}
