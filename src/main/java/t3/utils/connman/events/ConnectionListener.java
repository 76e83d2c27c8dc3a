package t3.utils.connman.events;

/**
 * Told when the stored connections of a connection store change, so that views listing them can refresh.
 */
@FunctionalInterface
public interface ConnectionListener {
    void connectionsChanged();
}
