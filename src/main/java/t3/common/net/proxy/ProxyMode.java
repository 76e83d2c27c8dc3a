package t3.common.net.proxy;

/**
 * How requests to the licence portal find their proxy when it does not use the application's
 * network proxy: directly, without a proxy, or through the operating system's proxy settings.
 */
public enum ProxyMode {
    NO_PROXY,
    SYSTEM
}
