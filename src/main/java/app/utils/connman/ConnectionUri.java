package app.utils.connman;

import java.util.List;

/**
 * What a connection URI says beyond the connection settings: the folder path under which the
 * connection is to be saved.
 */
public class ConnectionUri {

    private final List<String> path;

    public ConnectionUri(List<String> path) {
        this.path = List.copyOf(path);
    }

    /** A URI that names no folder. */
    public static ConnectionUri defaultUri() {
        return new ConnectionUri(List.of());
    }

    public List<String> getPath() {
        return path;
    }
}
