/*
 * Creates HttpRequestBuilder instances on the JDK's java.net.http client. Each request gets its
 * own freshly built HttpClient, configured with the proxy selector and proxy credentials taken
 * from ConnectionSettings at construction. Methods that carry a body set the Content-Type and
 * attach the body up front. Headers, bearer token, timeout and execution are left to the returned
 * JavaHttpRequest. PATCH is not supported and throws.
 */
package t3.common.http.client;

import java.net.ProxySelector;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.stream.Collectors;

import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.lang3.NotImplementedException;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.pmw.tinylog.Logger;

import t3.common.net.proxy.ConnectionSettings;
import t3.common.http.HttpClientFactory;
import t3.common.http.HttpRequestBuilder;
import t3.common.http.impl.ProxyAuthenticator;
import t3.utils.crypto.passwords.Credentials2;
import t3.utils.ssl.KeyStoreException;
import t3.utils.ssl.KeyStores;

public class JavaRequestFactory implements HttpClientFactory {
    private final ProxySelector proxySelector;
    private final String proxyUsername;
    private final Credentials2 proxyCredentials;

    public JavaRequestFactory(ConnectionSettings settings) {
        proxySelector = settings.getProxySelector();
        proxyUsername = settings.getUsername();
        proxyCredentials = settings.getCredentials();
    }

    @Override
    public HttpRequestBuilder get(URI uri) {
        // Each request gets a new client, so the proxy settings captured at construction apply to
        // every call.
        return new JavaHttpRequest(HttpRequest.newBuilder().GET().uri(uri), newHttpClient());
    }

    @Override
    public HttpRequestBuilder post(URI uri) {
        // Plain POST sends an empty body with no Content-Type header.
        HttpRequest.Builder builder = HttpRequest.newBuilder().uri(uri).POST(HttpRequest.BodyPublishers.noBody());
        return new JavaHttpRequest(builder, newHttpClient());
    }

    @Override
    public HttpRequestBuilder postForm(URI uri, Map<String, String> formData) {
        // Keys and values are UTF-8 URL-encoded and joined in the map's iteration order; for
        // example, the entry "a b" -> "c&d" becomes a+b=c%26d. A null key or value makes
        // URLEncoder throw.
        String postData = formData.entrySet().stream().map(e ->
            String.join("=", URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8), URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8))
        ).collect(Collectors.joining("&"));
        HttpRequest.Builder builder = HttpRequest.newBuilder().uri(uri)
                .headers("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(postData));
        return new JavaHttpRequest(builder, newHttpClient());

    }

    @Override
    public HttpRequestBuilder postJson(URI uri, String json) {
        HttpRequest.Builder builder = HttpRequest.newBuilder().uri(uri)
                .headers("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(json));
        return new JavaHttpRequest(builder, newHttpClient());
    }

    @Override
    public HttpRequestBuilder delete(URI uri) {
        return new JavaHttpRequest(HttpRequest.newBuilder().DELETE().uri(uri), newHttpClient());
    }

    @Override
    public HttpRequestBuilder put(URI uri, String json) {
        HttpRequest.Builder builder = HttpRequest.newBuilder().uri(uri)
                .headers("Content-Type", "application/json")
                .PUT(HttpRequest.BodyPublishers.ofString(json));
        return new JavaHttpRequest(builder, newHttpClient());
    }

    @Override
    public HttpRequestBuilder patch(URI uri, String json) {
        throw new NotImplementedException("The JavaRequestFactory does not support PATCH requests.");
    }

    private HttpClient newHttpClient() {
        HttpClient.Builder builder =  HttpClient.newBuilder();

        // Without a selector, the builder keeps its default proxy handling.
        if (proxySelector != null) {
            builder.proxy(proxySelector);
        }

        // Proxy authentication is added only when a non-blank username and credentials are both
        // present.
        if (StringUtils.isNotBlank(proxyUsername) && proxyCredentials != null) {
            builder.authenticator(new ProxyAuthenticator(proxyUsername, proxyCredentials));
        }

        return builder.build();
    }

    private static void setSystemTrustStore(HttpClientBuilder builder) {
        try {
            SSLSocketFactory sslFactory = KeyStores.getInstance().loadSystemTrustStore().getSocketFactory();
            // Uses the system trust store's socket factory with the default hostname verifier. If
            // loading fails, the error is logged and the builder keeps its existing SSL setup.
            builder.setSSLSocketFactory(new SSLConnectionSocketFactory(sslFactory, SSLConnectionSocketFactory.getDefaultHostnameVerifier()));
        } catch (KeyStoreException e) {
            Logger.error(e, "Cannot load system trust store");
        }
    }
}
