/*
 * Sets up an Apache HttpClient builder to route traffic through a java.net.Proxy. HTTP proxies
 * become the builder's proxy host. SOCKS proxies get a pooling connection manager whose "http" and
 * "https" socket factories open each socket through the proxy. Any other proxy type, such as
 * DIRECT, leaves the builder untouched.
 */
package t3.utils.proxy;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;

import org.apache.http.HttpHost;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.ssl.SSLContexts;
import org.pmw.tinylog.Logger;

public class ProxyConfigurer {
  // Applies the proxy to the client builder: HTTP proxies are set directly,
  // SOCKS proxies through socket factories that connect via the proxy.
  public static void configure(HttpClientBuilder builder, Proxy proxy) {
    Logger.debug("Configuring httpClient with proxy: " + proxy);
    // Only HTTP and SOCKS are handled; for any other type the builder keeps whatever routing it
    // already had.
    if (proxy.type() == Proxy.Type.HTTP) {
      applyHttpProxy(builder, proxy);
    } else if (proxy.type() == Proxy.Type.SOCKS) {
      applySocksProxy(builder, proxy);
    }
  }

  private static void applyHttpProxy(HttpClientBuilder builder, Proxy proxy) {
    SocketAddress address = proxy.address();
    // getHostString returns the name or literal the address was created with, so no reverse DNS
    // lookup happens here.
    if (address instanceof InetSocketAddress) {
      builder.setProxy(new HttpHost(
          ((InetSocketAddress) address).getHostString(),
          ((InetSocketAddress) address).getPort()
      ));
    } else {
      // No proxy is set in this branch, so the builder is left as it was and only the log records
      // the problem.
      Logger.error(String.format(
          "Proxy address is not InetSocketAddress, is instead %s. Proxy is %s",
          address == null ? "null" : address.getClass().getCanonicalName(),
          proxy.toString())
      );
    }

    
  }

  private static void applySocksProxy(HttpClientBuilder builder, Proxy proxy) {
    // The registry keys must match the request URI schemes: "http" uses a plain proxied socket,
    // and "https" layers TLS over a proxied socket using the JVM's default SSL context.
    final Registry mySocksProxyRegistry = RegistryBuilder.create()
                                                         .register("http", new ProxySocketFactory(proxy))
                                                         .register("https",
                                                                   new ProxySslSocketFactory(
                                                                       SSLContexts.createSystemDefault(),
                                                                       proxy))
                                                         .build();

    // Once a connection manager is set, the builder uses its socket factories, and its own SSL and
    // socket-factory settings no longer shape connections; this also replaces any manager set on
    // the builder before.
    builder.setConnectionManager(new PoolingHttpClientConnectionManager(mySocksProxyRegistry,
                                                                        new ProxyConnectionFactory()));

    }
  }
