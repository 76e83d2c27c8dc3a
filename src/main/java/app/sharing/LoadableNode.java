package app.sharing;

import java.util.concurrent.CompletableFuture;

import app.sharing.invite.ResourceAdapter;

/**
 * Tree node of a connection whose settings are loaded on demand, from its shared resource or from
 * the local store by its key.
 */
public class LoadableNode extends ConnectionItem {

    public LoadableNode(ResourceAdapter resource, MenuBuilder parent) {
        super(resource, parent);
    }

    public LoadableNode(String key, MenuBuilder parent) {
        super(key, parent);
    }

    /** The connection settings of this node, once loaded. */
    public CompletableFuture load() {
        return getConnectionFuture();
    }
}
