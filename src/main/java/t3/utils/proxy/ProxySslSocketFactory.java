/*
 * TLS socket factory for HttpClient that opens each socket through a fixed proxy, connects by host
 * name, and lets the superclass run the TLS handshake over that proxied socket. It mirrors the
 * plain factory, differing only in the TLS layer the superclass adds after connecting.
 */
package t3.utils.proxy;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpHost;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.protocol.HttpContext;

class ProxySslSocketFactory extends SSLConnectionSocketFactory {
  private final Proxy proxy;

  /**
   * With only an SSLContext, the superclass uses its default hostname verifier and protocol
   * settings.
   */
  public ProxySslSocketFactory(final SSLContext sslContext, Proxy proxy) {
    super(sslContext);
    this.proxy = proxy;
  }

  @Override
  public Socket createSocket(final HttpContext context) throws IOException {
    return new Socket(proxy);
  }

  /**
   * The superclass connects the plain proxied socket first, then wraps it in TLS using the host
   * name for the handshake.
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
