package t3.veltavio.dialect;

/**
 * The host and port a dialect connects to, possibly the local end of a tunnel; closing it releases
 * the tunnel.
 */
interface Endpoint extends AutoCloseable {

    String getHost();

    int getPort();

    @Override
    void close() throws Exception;
}
