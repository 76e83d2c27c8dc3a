package app.utils.connman;

import java.util.List;

/**
 * What Mongo and SQL connections have in common for telling local connections from remote ones.
 */
public interface BaseConnection {
    /** True when the connection is defined by a URI rather than by host fields. */
    boolean isUriBased();

    List<String> getHosts();
}
