/*
 * Wraps one Google HttpRequest, sets the User-Agent on construction, and applies token, header and
 * timeout settings to the request. Execute sends it and copies the status, headers and decoded
 * body into an HttpResult.
 */
package t3.common.http.impl.google;

import com.google.api.client.http.HttpRequest;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import t3.common.http.HttpRequestBuilder;
import t3.common.http.HttpResult;
import t3.common.http.UserAgent;

class GoogleRequestBuilder implements HttpRequestBuilder {

    private final HttpRequest request;

    GoogleRequestBuilder(HttpRequest request) {
        this.request = request;
        request.getHeaders().setUserAgent(UserAgent.userAgent());
    }

    @Override
    public HttpRequestBuilder withBearerToken(String accessToken) {
        var headers = request.getHeaders();
        // Existing Authorization values are kept and copied into a new list, so each call appends
        // another Bearer value rather than replacing one.
        var currentHeaders = headers.getAuthorizationAsList();
        if (currentHeaders == null) {
            currentHeaders = new ArrayList();
        }
        var newHeaders = new ArrayList(currentHeaders);
        newHeaders.add("Bearer " + accessToken);
        headers.setAuthorization(newHeaders);
        return this;
    }

    @Override
    public HttpRequestBuilder withHeader(String name, String value) {
        // set replaces any earlier value stored under the same name.
        request.getHeaders().set(name, value);
        return this;
    }

    @Override
    public HttpRequestBuilder withTimeout(int connectTimeoutMs) {
        request.setConnectTimeout(connectTimeoutMs);
        return this;
    }

    @Override
    public HttpResult execute() throws IOException {
        // With this off, error statuses such as 404 or 500 come back as a result carrying that
        // status instead of raising an exception.
        request.setThrowExceptionOnExecuteError(false);
        var response = request.execute();
        Map headers = new HashMap();
        for (String name : response.getHeaders().keySet()) {
            headers.put(name, response.getHeaders().getHeaderStringValues(name));
        }

        // JSON responses without a charset are read as UTF-8
        if (response.getMediaType() != null && "application/json".equals(response.getMediaType().getType() + "/" + response.getMediaType().getSubType()) &&
            response.getMediaType().getCharsetParameter() == null) {
            // This must come before parseAsString, which decodes the body using the media type's
            // charset.
            response.getMediaType().setCharsetParameter(StandardCharsets.UTF_8);
        }

        return new HttpResult(response.getStatusCode(), response.getStatusMessage(), headers, response.parseAsString());
    }
}
