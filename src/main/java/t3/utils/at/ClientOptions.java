package t3.utils.at;

/**
 * The client options of connections: the global ones of the settings, or a connection's own when it
 * does not use the global ones.
 */
public class ClientOptions {
}
