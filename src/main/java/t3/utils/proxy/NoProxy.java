package t3.utils.proxy;

import java.net.Proxy;

/**
 * A connection's proxy setting that connects directly, without any proxy.
 */
public class NoProxy extends ProxySettings {

    @Override
    public ProxyType getProxyType() {
        return ProxyType.NONE;
    }

    @Override
    public Proxy toProxy() {
        return Proxy.NO_PROXY;
    }
}
