package app.utils.connman;

/**
 * Holds the application's connection registry, registered once at start-up.
 */
public final class ConnectionRegistry2 {
    private static volatile ConnectionRegistry registry;

    private ConnectionRegistry2() {
    }

    public static void register(ConnectionRegistry connectionRegistry) {
        registry = connectionRegistry;
    }

    static ConnectionRegistry get() {
        if (registry == null) {
            throw new IllegalStateException("No connection registry has been registered");
        }
        return registry;
    }
}
