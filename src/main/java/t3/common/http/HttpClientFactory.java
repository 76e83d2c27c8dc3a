/*
 * Creates request builders for GET, POST, form posts, JSON posts, DELETE, PUT and PATCH, and each
 * one stays unsent until its execute is called. The default factory is the Google-library
 * implementation, built from the application's connection settings. The JsonElement overloads
 * serialize the element with toString and pass it to the String overloads, so implementations only
 * supply the String forms.
 */
package t3.common.http;

import com.google.gson.JsonElement;

import java.io.IOException;
import java.net.URI;
import java.util.Map;

import t3.common.http.impl.google.GoogleHttpClientFactory;
import t3.common.net.proxy.ConnectionSettings;
import app.utils.uuid.AppSettings;

public interface HttpClientFactory {

    public static HttpClientFactory getDefault() {
        // Each call builds a new factory from the current application settings instance.
        return fromSettings(ConnectionSettings.from(AppSettings.getInstance()));
    }

    public static HttpClientFactory fromSettings(ConnectionSettings connectionSettings) {
        return GoogleHttpClientFactory.fromSettings2(connectionSettings);
    }

    HttpRequestBuilder get(URI url) throws IOException;

    HttpRequestBuilder post(URI url) throws IOException;

    HttpRequestBuilder postForm(URI url, Map<String, String> formValues) throws IOException;

    default HttpRequestBuilder postJson(URI url, JsonElement json) throws IOException {
        return postJson(url, json.toString());
    }

    HttpRequestBuilder postJson(URI url, String json) throws IOException;

    HttpRequestBuilder delete(URI url) throws IOException;

    default HttpRequestBuilder put(URI url, JsonElement json) throws IOException {
        return put(url, json.toString());
    }

    HttpRequestBuilder put(URI url, String json) throws IOException;

    default HttpRequestBuilder patch(URI url, JsonElement json) throws IOException {
        return patch(url, json.toString());
    }

    HttpRequestBuilder patch(URI url, String json) throws IOException;
}
