package app.utils.connman;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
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

    /**
     * Reads the folder path of a URI's group option: URL-encoded folder names separated by commas,
     * as toUriString2 writes them. A missing or empty option names no folder.
     */
    public static ConnectionUri fromString(String group) {
        if (group == null || group.isBlank()) {
            return defaultUri();
        }
        return new ConnectionUri(Arrays.stream(group.split(","))
                .map(name -> URLDecoder.decode(name, StandardCharsets.UTF_8))
                .filter(name -> !name.isBlank())
                .toList());
    }

    public List<String> getPath() {
        return path;
    }
}
