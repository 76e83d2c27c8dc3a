/*
 * Opens connections through the configured proxy and, when the owning factory has a non-blank
 * username and non-null credentials, attaches proxy authentication to each connection.
 */
package t3.common.http.impl.google;

import com.google.api.client.http.javanet.DefaultConnectionFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

import org.apache.commons.lang3.StringUtils;

import t3.common.http.impl.ProxyAuthenticator;

class ProxyConnectionFactory extends DefaultConnectionFactory {

    final GoogleHttpClientFactory client;

    ProxyConnectionFactory(GoogleHttpClientFactory client, Proxy proxy) {
        super(proxy);
        this.client = client;
    }

    @Override
    public HttpURLConnection openConnection(URL url) throws IOException {
        var con = super.openConnection(url);
        if (StringUtils.isNotBlank(client.username) && client.credentials != null) {
            // The authenticator is set per connection, so the JVM-wide default Authenticator is
            // left unchanged.
            con.setAuthenticator(new ProxyAuthenticator(client.username, client.credentials));
        }
        return con;
    }
}
