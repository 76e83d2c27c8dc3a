/*
 * Sends a request through a client built for that single call and turns the response into an
 * HttpResult. The client uses the proxy resolved for the request URI and, when it can be loaded, a
 * socket factory from the system trust store. The client is closed once the body has been read.
 */
package t3.common.http.impl.apache;

import java.io.IOException;
import java.net.ProxySelector;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.pmw.tinylog.Logger;

import t3.common.http.HttpResult;
import t3.common.net.proxy.ProxyResolver;
import t3.utils.proxy.ProxyConfigurer;
import t3.utils.ssl.KeyStoreException;
import t3.utils.ssl.KeyStores;

class ApacheRequestExecutor {

    HttpResult execute(HttpUriRequest uriRequest, ProxySelector proxySelector) throws IOException {
        // The body must be read inside this block, because closing the client releases the
        // connection the entity streams from.
        try (var client = createClient(uriRequest.getURI(), proxySelector);) {
            HttpResponse response = client.execute(uriRequest);
            StatusLine statusLine = response.getStatusLine();
            Map headers = new HashMap<>();
            for (Header header : response.getAllHeaders()) {
                ((List)headers.computeIfAbsent(header.getName(), name -> new ArrayList())).add(header.getValue());
            }
            // A response with no body has a null entity, which is read as an empty body.
            return new HttpResult(statusLine.getStatusCode(), statusLine.getReasonPhrase(), headers, response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity()));
        }
    }

    private static CloseableHttpClient createClient(URI uri, ProxySelector proxySelector) {
        var builder = HttpClients.custom();
        if (proxySelector != null) {
            // With no selector, the builder keeps its default routing.
            ProxyConfigurer.configure(builder, ProxyResolver.resolve(proxySelector, uri));
        }
        configureTrustStore(builder);
        return builder.build();
    }

    private static void configureTrustStore(HttpClientBuilder clientBuilder) {
        try {
            var factory = KeyStores.getInstance().loadSystemTrustStore().getSocketFactory();
            clientBuilder.setSSLSocketFactory(new SSLConnectionSocketFactory(
                factory,
                SSLConnectionSocketFactory.getDefaultHostnameVerifier()));
        } catch (KeyStoreException e) {
            // On failure only the error is logged, and the client is built with the builder's
            // default SSL setup.
            Logger.error(e, "Cannot load system trust store");
        }
    }
}
