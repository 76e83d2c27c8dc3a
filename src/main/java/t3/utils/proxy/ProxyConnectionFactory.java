package t3.utils.proxy;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.http.conn.DnsResolver;

/**
 * Name resolution for connections made through a SOCKS proxy: host names are not looked up here,
 * since the proxy socket factories hand the unresolved name on for the proxy to resolve.
 */
class ProxyConnectionFactory implements DnsResolver {

    @Override
    public InetAddress[] resolve(String host) throws UnknownHostException {
        // A placeholder address: the socket factories connect to the host name, not to this.
        return new InetAddress[] {InetAddress.getByAddress(host, new byte[] {0, 0, 0, 0})};
    }
}
