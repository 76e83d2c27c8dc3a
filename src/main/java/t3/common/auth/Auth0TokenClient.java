package t3.common.auth;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Talks to the OAuth identity service of AuthConfig2: trades an authorization code (with its PKCE
 * verifier) for tokens and reads the account's user info.
 */
public class Auth0TokenClient {

    private final AuthConfig2 config;
    private final HttpClient client = HttpClient.newHttpClient();

    public Auth0TokenClient(AuthConfig2 config) {
        this.config = config;
    }

    public TokenRequest exchangeAuthCode(String codeVerifier, String redirectUri, String code) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("grant_type", "authorization_code");
        form.put("client_id", config.getClientId());
        form.put("code_verifier", codeVerifier);
        form.put("code", code);
        form.put("redirect_uri", redirectUri);
        String body = form.entrySet().stream()
                .map(e -> e.getKey() + "=" + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8))
                .collect(Collectors.joining("&"));
        HttpRequest request = HttpRequest.newBuilder(URI.create("https://" + config.getDomain() + "/oauth/token"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(body))
                .build();
        JsonObject json = send(request);
        return new TokenRequest(json.get("access_token").getAsString(),
                json.has("refresh_token") ? json.get("refresh_token").getAsString() : null);
    }

    public AccountDetails fetchUserInfo(String accessToken) throws IOException {
        HttpRequest request = HttpRequest.newBuilder(URI.create("https://" + config.getDomain() + "/userinfo"))
                .header("Authorization", "Bearer " + accessToken)
                .GET()
                .build();
        JsonObject json = send(request);
        return new AccountDetails(json.has("email") ? json.get("email").getAsString() : null,
                json.has("name") ? json.get("name").getAsString() : null);
    }

    private JsonObject send(HttpRequest request) throws IOException {
        try {
            HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
            if (response.statusCode() / 100 != 2) {
                throw new IOException("Identity service answered " + response.statusCode() + ": " + response.body());
            }
            return JsonParser.parseString(response.body()).getAsJsonObject();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }
}
