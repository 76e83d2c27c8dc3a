package t3.utils.nodes;

/**
 * The name of an index and whether it is hidden or clustered, as read from the server.
 */
public record IndexInfo(String name, boolean hidden, boolean clustered) {
}
