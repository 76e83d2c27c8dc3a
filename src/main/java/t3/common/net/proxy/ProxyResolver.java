package t3.common.net.proxy;

import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.List;

/**
 * Picks the proxy that a ProxySelector chooses for an address.
 */
public class ProxyResolver {

    /**
     * The selector's first proxy for the URI, or NO_PROXY when it offers none.
     */
    public static Proxy resolve(ProxySelector selector, URI uri) {
        List<Proxy> proxies = selector.select(uri);
        return proxies == null || proxies.isEmpty() ? Proxy.NO_PROXY : proxies.get(0);
    }
}
