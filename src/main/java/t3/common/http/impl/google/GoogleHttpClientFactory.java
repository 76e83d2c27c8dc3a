/*
 * Builds requests with the Google HTTP client library and creates a fresh transport and request
 * factory for every request. Each transport opens connections through ProxyConnectionFactory,
 * which reads this factory's username and credentials, and it trusts the system trust store's
 * certificates after they are converted to PEM. Each built request is wrapped in a
 * GoogleRequestBuilder and stays unsent until execute is called. JSON bodies are UTF-8 bytes typed
 * application/json.
 */
package t3.common.http.impl.google;

import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpMethods;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.UrlEncodedContent;
import com.google.api.client.http.javanet.NetHttpTransport;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.Proxy;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.pmw.tinylog.Logger;

import t3.common.lic2.KeyPairUtils;
import t3.common.http.HttpClientFactory;
import t3.common.http.HttpRequestBuilder;
import t3.common.net.proxy.ConnectionSettings;
import t3.utils.crypto.passwords.Credentials2;
import t3.utils.security.store.TrustStore;
import t3.utils.security.store.TrustStoreException;

public class GoogleHttpClientFactory implements HttpClientFactory {

    private final Proxy proxy;
    /**
     * Package-visible so that ProxyConnectionFactory can decide whether to attach proxy
     * authentication.
     */
    final String username;
    final Credentials2 credentials;

    public static GoogleHttpClientFactory fromSettings2(ConnectionSettings connectionSettings) {
        return create(connectionSettings.getProxy(), connectionSettings.getUsername(), connectionSettings.getCredentials());
    }

    public static GoogleHttpClientFactory create(Proxy proxy, String username, Credentials2 credentials) {
        return new GoogleHttpClientFactory(proxy, username, credentials);
    }

    private GoogleHttpClientFactory(Proxy proxy, String username, Credentials2 credentials) {
        this.proxy = proxy;
        this.username = username;
        this.credentials = credentials;
    }

    @Override
    public HttpRequestBuilder get(URI url) throws IOException {
        // Because a new factory is built per request, trust store loading and certificate
        // conversion run on every call.
        var requestFactory = buildRequestFactory();
        var request = requestFactory.buildGetRequest(new GenericUrl(url));
        return new GoogleRequestBuilder(request);
    }

    @Override
    public HttpRequestBuilder post(URI url) throws IOException {
        var requestFactory = buildRequestFactory();
        // Passing null attaches no content object to the POST.
        var request = requestFactory.buildPostRequest(new GenericUrl(url), null);
        return new GoogleRequestBuilder(request);
    }

    @Override
    public HttpRequestBuilder postForm(URI url, Map formValues) throws IOException {
        var requestFactory = buildRequestFactory();
        // UrlEncodedContent writes the map's entries as form fields and supplies the
        // form-urlencoded media type.
        var request = requestFactory.buildPostRequest(new GenericUrl(url), new UrlEncodedContent(formValues));
        return new GoogleRequestBuilder(request);
    }

    @Override
    public HttpRequestBuilder postJson(URI url, String json) throws IOException {
        var requestFactory = buildRequestFactory();
        // The JSON string is encoded explicitly as UTF-8, independent of the platform charset.
        var request = requestFactory.buildPostRequest(new GenericUrl(url), new ByteArrayContent("application/json", json.getBytes(StandardCharsets.UTF_8)));
        return new GoogleRequestBuilder(request);
    }

    @Override
    public HttpRequestBuilder delete(URI url) throws IOException {
        var requestFactory = buildRequestFactory();
        var request = requestFactory.buildDeleteRequest(new GenericUrl(url));
        return new GoogleRequestBuilder(request);
    }

    @Override
    public HttpRequestBuilder put(URI url, String json) throws IOException {
        var requestFactory = buildRequestFactory();
        var request = requestFactory.buildPutRequest(new GenericUrl(url), new ByteArrayContent("application/json", json.getBytes(StandardCharsets.UTF_8)));
        return new GoogleRequestBuilder(request);
    }

    @Override
    public HttpRequestBuilder patch(URI url, String json) throws IOException {
        // PATCH is sent as a POST carrying a method override header
        var requestFactory = buildRequestFactory();
        var request = requestFactory.buildPostRequest(new GenericUrl(url), new ByteArrayContent("application/json", json.getBytes(StandardCharsets.UTF_8)));
        // A server that ignores the override header treats this as a plain POST.
        return new GoogleRequestBuilder(request).withHeader("X-HTTP-Method-Override", HttpMethods.PATCH);
    }

    private HttpRequestFactory buildRequestFactory() {
        var builder = new NetHttpTransport.Builder();
        // The connection factory receives this factory so it can read the username and credentials
        // each time a connection opens.
        builder.setConnectionFactory(new ProxyConnectionFactory(this, proxy));
        configureTrustStore(builder);
        return builder.build().createRequestFactory();
    }

    /**
     * If loading or conversion fails, the error is logged and the transport is built without these
     * certificates.
     */
    private void configureTrustStore(NetHttpTransport.Builder builder) {
        try {
            var certs = toPemString(TrustStore.SYSTEM.getCertificates());
            // The certificates pass through a PEM string because the builder takes trusted
            // certificates as a stream.
            builder.trustCertificatesFromStream(new ByteArrayInputStream(certs.getBytes(StandardCharsets.UTF_8)));
        } catch (TrustStoreException e) {
            Logger.error(e, "Cannot load system trust store");
        } catch (IOException | GeneralSecurityException e) {
            Logger.error(e);
        }
    }

    private String toPemString(List certs) throws IOException {
        List x509Certs = new ArrayList();
        // Only X.509 certificates are written as PEM here; any other kind is logged and left out.
        for (Certificate cert : (List<Certificate>)certs) {
            if (cert instanceof X509Certificate) {
                x509Certs.add((X509Certificate)cert);
            } else {
                Logger.warn("Not a X.509 certificate: " + cert);
            }
        }
        return KeyPairUtils.printInPemFormat(x509Certs);
    }
}
