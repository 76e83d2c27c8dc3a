package t3.utils.proxy;

import java.net.Proxy;

import app.utils.uuid.AppSettings;

/**
 * A connection's proxy setting that follows the application's network proxy settings.
 */
public class DefaultProxy extends ProxySettings {

    @Override
    public ProxyType getProxyType() {
        return ProxyType.DEFAULT;
    }

    @Override
    public Proxy toProxy() {
        return AppSettings.getInstance().getProxy();
    }
}
