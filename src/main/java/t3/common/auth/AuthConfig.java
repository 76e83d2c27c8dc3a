package t3.common.auth;

/**
 * Addresses of the licence portal and account pages. The services behind them are not rebuilt, so
 * they default to this machine; the settings acme.license.url and acme.account.url point elsewhere.
 */
public class AuthConfig {

    public static final AuthConfig INSTANCE = new AuthConfig();

    private final String licensePortalApiUrl = System.getProperty("acme.license.url", "http://127.0.0.1:8480/api");
    private final String accountUrl = System.getProperty("acme.account.url", "http://127.0.0.1:8480/account");

    public String getLicensePortalApiUrl() {
        return licensePortalApiUrl;
    }

    public String getMyProfile() {
        return accountUrl + "/profile";
    }
}
