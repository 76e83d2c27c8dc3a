package t3.common.auth;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;

import t3.common.license.client.NotLoggedInException;

/**
 * Stand-in for the account and sign-in service, which is not rebuilt: no account is ever signed
 * in, signing in fails with a notice, and asking for an access token throws NotLoggedInException.
 */
public class AuthManager {

    public static final String NOT_AVAILABLE = "Signing in to an account is not available in this build.";

    public AccountDetails getAccountDetails() {
        return null;
    }

    public static String getAccountEmail() {
        AccountDetails details = new AuthManager().getAccountDetails();
        return details == null ? null : details.getEmail();
    }

    public boolean isLoggedIn() {
        return getAccountDetails() != null;
    }

    public String getAccessToken() throws NotLoggedInException, IOException {
        throw new NotLoggedInException(NOT_AVAILABLE);
    }

    public CompletableFuture<AccountSession> signIn(LoginCallback callback) {
        return CompletableFuture.failedFuture(new NotLoggedInException(NOT_AVAILABLE));
    }

    public void signOut() {
        // Nobody is signed in, so there is no session to end.
    }
}
