/*
 * Wraps one Apache request and its proxy selector, applies header and timeout settings directly to
 * the request, and hands both to a new executor on execute.
 */
package t3.common.http.impl.apache;

import java.io.IOException;
import java.net.ProxySelector;
import java.util.function.Consumer;

import org.apache.http.HttpHeaders;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpRequestBase;

import t3.common.http.HttpRequestBuilder;
import t3.common.http.HttpResult;
import t3.common.http.UserAgent;

class ApacheRequestBuilder implements HttpRequestBuilder {

    private final HttpRequestBase request;
    private final ProxySelector proxySelector;

    ApacheRequestBuilder(HttpRequestBase request, ProxySelector proxySelector) {
        this.request = request;
        // This is set at construction, so a later withHeader call for User-Agent replaces it.
        this.request.setHeader(HttpHeaders.USER_AGENT, UserAgent.userAgent());
        this.proxySelector = proxySelector;
    }

    @Override
    public HttpRequestBuilder withBearerToken(String accessToken) {
        // addHeader appends, so calling this twice sends two Authorization headers.
        request.addHeader("Authorization", "Bearer " + accessToken);
        return this;
    }

    @Override
    public HttpRequestBuilder withHeader(String name, String value) {
        request.setHeader(name, value);
        return this;
    }

    @Override
    public HttpRequestBuilder withTimeout(int connectTimeoutMs) {
        // Only the connect timeout changes; socket and connection-request timeouts stay as they
        // are in the existing config.
        updateConfig(request, builder -> builder.setConnectTimeout(connectTimeoutMs));
        return this;
    }

    @Override
    public HttpResult execute() throws IOException {
        return new ApacheRequestExecutor().execute(request, proxySelector);
    }

    private static void updateConfig(HttpRequestBase request, Consumer<RequestConfig.Builder> customizer) {
        RequestConfig requestConfig = request.getConfig();
        if (requestConfig == null) {
            requestConfig = RequestConfig.DEFAULT;
        }
        // Copying the current config, or the library default when none is set, keeps earlier
        // settings instead of discarding them with a fresh builder.
        RequestConfig.Builder copiedBuilder = RequestConfig.copy(requestConfig);
        customizer.accept(copiedBuilder);
        request.setConfig(copiedBuilder.build());
    }
}
