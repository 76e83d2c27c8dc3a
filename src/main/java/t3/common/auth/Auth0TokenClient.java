package t3.common.auth;

import java.io.IOException;
import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonObject;

import app.utils.uuid.AppSettings;
import t3.common.http.HttpResult;
import t3.common.http.client.JavaRequestFactory;
import t3.common.net.proxy.ConnectionSettings;

/**
 * Talks to the OAuth identity service of AuthConfig2: trades an authorization code (with its PKCE
 * verifier) for tokens and reads the account's user info, through the program's proxy settings.
 */
public class Auth0TokenClient {

    private final AuthConfig2 config;
    private final JavaRequestFactory requests = new JavaRequestFactory(ConnectionSettings.from(AppSettings.getInstance()));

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
        JsonObject json = bodyOf(requests.postForm(URI.create("https://" + config.getDomain() + "/oauth/token"), form).execute());
        return new TokenRequest(json.get("access_token").getAsString(),
                json.has("refresh_token") ? json.get("refresh_token").getAsString() : null);
    }

    public AccountDetails fetchUserInfo(String accessToken) throws IOException {
        JsonObject json = bodyOf(requests.get(URI.create("https://" + config.getDomain() + "/userinfo"))
                .withBearerToken(accessToken).execute());
        return new AccountDetails(json.has("email") ? json.get("email").getAsString() : null,
                json.has("name") ? json.get("name").getAsString() : null);
    }

    private static JsonObject bodyOf(HttpResult result) throws IOException {
        if (result.getStatusCode() >= 300) {
            throw new IOException("Identity service answered " + result.getStatusCode() + ": " + result.getBody());
        }
        return result.getBodyAsJsonObject();
    }
}
