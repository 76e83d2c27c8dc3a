/*
 * Builds Apache HttpClient requests for each HTTP method and wraps each one, together with the
 * shared proxy selector, in a builder that runs it later. Bodies are attached here: form posts are
 * URL-encoded in UTF-8, and JSON bodies are string entities typed application/json, with a
 * matching Content-Type header added to the request. No network work happens until the builder's
 * execute is called.
 */
package t3.common.http.impl.apache;

import java.net.ProxySelector;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.http.HttpHeaders;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;

import t3.common.http.HttpClientFactory;
import t3.common.http.HttpRequestBuilder;

public class ApacheHttpClientFactory implements HttpClientFactory {

    /**
     * May be null, in which case the executor sends requests without any proxy configuration.
     */
    private final ProxySelector proxySelector;

    public ApacheHttpClientFactory(ProxySelector proxySelector) {
        this.proxySelector = proxySelector;
    }

    @Override
    public HttpRequestBuilder get(URI url) {
        return new ApacheRequestBuilder(new HttpGet(url), proxySelector);
    }

    @Override
    public HttpRequestBuilder post(URI url) {
        return new ApacheRequestBuilder(new HttpPost(url), proxySelector);
    }

    @Override
    public HttpRequestBuilder postForm(URI url, Map formValues) {
        var post = new HttpPost(url);
        post.addHeader(HttpHeaders.CONTENT_TYPE, ContentType.APPLICATION_FORM_URLENCODED.getMimeType());
        // Form values become name-value pairs first, so an empty map produces an empty form body.
        post.setEntity(new UrlEncodedFormEntity(toNameValuePairs(formValues), StandardCharsets.UTF_8));
        return new ApacheRequestBuilder(post, proxySelector);
    }

    @Override
    public HttpRequestBuilder postJson(URI url, String json) {
        var post = new HttpPost(url);
        post.addHeader(HttpHeaders.CONTENT_TYPE, ContentType.APPLICATION_JSON.getMimeType());
        // The entity encodes the string with the charset carried by ContentType.APPLICATION_JSON,
        // while the header added above holds only the bare MIME type.
        post.setEntity(new StringEntity(json, ContentType.APPLICATION_JSON));
        return new ApacheRequestBuilder(post, proxySelector);
    }

    @Override
    public HttpRequestBuilder delete(URI url) {
        return new ApacheRequestBuilder(new HttpDelete(url), proxySelector);
    }

    @Override
    public HttpRequestBuilder put(URI url, String json) {
        var put = new HttpPut(url);
        put.addHeader(HttpHeaders.CONTENT_TYPE, ContentType.APPLICATION_JSON.getMimeType());
        put.setEntity(new StringEntity(json, ContentType.APPLICATION_JSON));
        return new ApacheRequestBuilder(put, proxySelector);
    }

    @Override
    public HttpRequestBuilder patch(URI url, String json) {
        var patch = new HttpPatch(url);
        patch.addHeader(HttpHeaders.CONTENT_TYPE, ContentType.APPLICATION_JSON.getMimeType());
        patch.setEntity(new StringEntity(json, ContentType.APPLICATION_JSON));
        return new ApacheRequestBuilder(patch, proxySelector);
    }

    private static List toNameValuePairs(Map map) {
        // Each key and value is cast to String, so a map holding other value types throws
        // ClassCastException when the stream is collected; pair order follows the map's iteration
        // order.
        return ((Set<Map.Entry>)map.entrySet()).stream()
            .map(entry -> new BasicNameValuePair((String)entry.getKey(), (String)entry.getValue()))
            .collect(Collectors.toList());
    }
}
