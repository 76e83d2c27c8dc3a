/*
 * Plain-socket factory for HttpClient that opens every socket through a fixed proxy and connects
 * to the target by host name rather than by resolved address. Sockets come unconnected from
 * createSocket, and the pooled connection manager then passes them to connectSocket.
 */
package t3.utils.proxy;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;

import org.apache.http.HttpHost;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.protocol.HttpContext;

class ProxySocketFactory extends PlainConnectionSocketFactory {
  private final Proxy proxy;

  public ProxySocketFactory(Proxy proxy) {
    this.proxy = proxy;
  }

  /**
   * Returns an unconnected socket bound to the proxy, ignoring the context; connecting happens
   * later in connectSocket.
   */
  @Override
  public Socket createSocket(final HttpContext context) throws IOException {
    return new Socket(proxy);
  }

  /**
   * Only the port of remoteAddress is kept. For a host "db.local" with remoteAddress port 80, the
   * socket connects to unresolved db.local:80.
   */
  @Override
  public Socket connectSocket(
      final int connectTimeout,
      final Socket socket,
      final HttpHost host,
      final InetSocketAddress remoteAddress,
      final InetSocketAddress localAddress,
      final HttpContext context) throws IOException {
    // The host is left unresolved so that the proxy resolves it.
    return super.connectSocket(
        connectTimeout,
        socket,
        host,
        InetSocketAddress.createUnresolved(host.getHostName(), remoteAddress.getPort()),
        localAddress,
        context);
  }
}
