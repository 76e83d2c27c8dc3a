package t3.utils.ah;

/**
 * The security options of connections: the global ones of the settings, or a connection's own when
 * it does not use the global ones.
 */
public class SecurityOptions {
}
