/*
 * Wraps a java.net.http request builder and client behind HttpRequestBuilder. The with-methods
 * change the shared builder and return this for chaining. Execute builds the request, sends it
 * synchronously and converts the response into an HttpResult, with the body read as a string.
 */
package t3.common.http.client;

import java.io.IOException;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import t3.common.http.HttpRequestBuilder;
import t3.common.http.HttpResult;
import t3.common.http.UserAgent;

public class JavaHttpRequest implements HttpRequestBuilder {
    private final HttpRequest.Builder builder;
    private final HttpClient client;

    public JavaHttpRequest(HttpRequest.Builder builder, HttpClient client) {
        this.builder = builder;
        // Set first, so every request carries the User-Agent unless withHeader replaces it.
        this.builder.setHeader("User-Agent", UserAgent.userAgent());
        this.client = client;
    }

    @Override
    public HttpRequestBuilder withBearerToken(String accessToken) {
        // header appends rather than replaces, so a second call adds another Authorization header.
        builder.header("Authorization", "Bearer " + accessToken);
        return this;
    }

    @Override
    public HttpRequestBuilder withHeader(String name, String value) {
        builder.setHeader(name, value);
        return this;
    }

    @Override
    public HttpRequestBuilder withTimeout(int milliseconds) {
        builder.timeout(Duration.ofMillis(milliseconds));
        return this;
    }

    @Override
    public HttpResult execute() throws IOException {
        HttpRequest request = builder.build();
        HttpResponse<String> response;
        try {
            response = client.send(request, HttpResponse.BodyHandlers.ofString());
        } catch (InterruptedException e) {
            // Interruption while waiting is reported as an IOException to fit the interface.
            throw new IOException("Connection was interrupted (possible timeout?)", e);
        }
        return new HttpResult(response.statusCode(), null, response.headers().map(), response.body());
    }
}
