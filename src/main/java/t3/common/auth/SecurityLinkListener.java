package t3.common.auth;

/**
 * The enterprise identity provider that the licence portal names for an SSO domain: the provider's
 * id and the OAuth client id to sign in with.
 */
public class SecurityLinkListener {

    private final String identityProviderId;
    private final String clientId;

    public SecurityLinkListener(String identityProviderId, String clientId) {
        this.identityProviderId = identityProviderId;
        this.clientId = clientId;
    }
}
