package t3.common.auth;

/**
 * The OAuth settings of the sign-in flow: identity domain, API audience, client id and identity
 * provider. The sign-in service is not rebuilt, so the domain defaults to this machine; the
 * setting acme.auth.domain points elsewhere.
 */
public class AuthConfig2 {

    private final String domain = System.getProperty("acme.auth.domain", "127.0.0.1:8481");
    private final String audience = System.getProperty("acme.auth.audience", "acme-workbench");
    private final String clientId = System.getProperty("acme.auth.clientId", "acme-workbench");
    private final String identityProvider = System.getProperty("acme.auth.identityProvider", "");

    public String getDomain() {
        return domain;
    }

    public String getAudience() {
        return audience;
    }

    public String getClientId() {
        return clientId;
    }

    public String getIdentityProvider() {
        return identityProvider;
    }
}
