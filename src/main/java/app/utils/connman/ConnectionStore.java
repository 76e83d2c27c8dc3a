package app.utils.connman;

import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.List;

/**
 * What a saved-connections list file holds: the connections and folders in their stored order.
 */
public final class ConnectionStore {

    private final List<CollectionNames> connections;

    public ConnectionStore(List<CollectionNames> connections) {
        this.connections = new ArrayList<>(connections);
    }

    public List<CollectionNames> getConnections() {
        return connections;
    }

    /** Registers the short names that list files use for the store and its entries. */
    public static void configureXStream(XStream xStream) {
        xStream.aliasType("CS", ConnectionStore.class);
        xStream.addImplicitCollection(ConnectionStore.class, "connections");
    }
}
