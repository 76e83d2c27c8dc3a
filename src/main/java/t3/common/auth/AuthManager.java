package t3.common.auth;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;

import app.utils.AppInfo;
import t3.common.auth2.OAuthFlow;
import t3.common.license.client.NotLoggedInException;

/**
 * Signs in to an account through the OAuth flow of the sign-in service at AuthConfig2's domain, and
 * keeps the session it yields for the whole program until sign-out.
 */
public class AuthManager {

    private static volatile AccountSession session;
    private static volatile CompletableFuture<AccountSession> openSignIn = CompletableFuture.completedFuture(null);

    public AccountDetails getAccountDetails() {
        AccountSession current = session;
        return current == null ? null : current.getAccount();
    }

    public static String getAccountEmail() {
        AccountDetails details = new AuthManager().getAccountDetails();
        return details == null ? null : details.getEmail();
    }

    public boolean isLoggedIn() {
        return getAccountDetails() != null;
    }

    public String getAccessToken() throws NotLoggedInException, IOException {
        AccountSession current = session;
        if (current == null) {
            throw new NotLoggedInException();
        }
        return current.getAccessToken();
    }

    /**
     * Opens the sign-in page in the browser; the future completes once the browser's redirect or a
     * code pasted into the callback has been exchanged, and the session is kept by then.
     */
    public CompletableFuture<AccountSession> signIn(LoginCallback callback) {
        try {
            AuthConfig2 config = new AuthConfig2();
            // The sign-in still open is ended, as at exit, before the new one starts.
            openSignIn.cancel(false);
            OAuthFlow flow = new OAuthFlow(config, "https://" + config.getDomain() + "/login", callback);
            openSignIn = flow.getSessionFuture();
            // A sign-in still open at exit is ended, so that the flow's worker thread lets the program end.
            AppInfo.addShutdownHook(() -> flow.getSessionFuture().cancel(false));
            flow.login();
            return flow.getSessionFuture().thenApply(signedIn -> session = signedIn);
        } catch (Exception e) {
            return CompletableFuture.failedFuture(e);
        }
    }

    public void signOut() {
        session = null;
    }
}
