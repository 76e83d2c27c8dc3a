/*
 * Fluent setup of one prepared request: each setter returns the builder, and execute sends the
 * request and returns its result.
 */
package t3.common.http;

import java.io.IOException;

public interface HttpRequestBuilder {

    HttpRequestBuilder withBearerToken(String accessToken);

    HttpRequestBuilder withHeader(String name, String value);

    HttpRequestBuilder withTimeout(int connectTimeoutMs);

    HttpResult execute() throws IOException;
}
