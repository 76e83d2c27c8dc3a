package t3.common.auth;

/**
 * The tokens the identity service returns for an authorization code.
 */
public class TokenRequest {

    private final String accessToken;
    private final String refreshToken;

    public TokenRequest(String accessToken, String refreshToken) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
