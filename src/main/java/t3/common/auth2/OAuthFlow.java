/*
 * Runs a PKCE authorization-code login. The constructor starts a callback server and builds the
 * redirect URI, and login opens the authorize page in a browser. A code arriving either at the
 * callback server or through the LoginCallback is exchanged for tokens and account details.
 * Whichever exchange succeeds first completes sessionFuture, which callers read through
 * getSessionFuture and which the callback server waits on before answering the browser. The PKCE
 * verifier is created once per flow, so the challenge sent by login matches the verifier sent at
 * exchange.
 */
package t3.common.auth2;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.utils.URIBuilder;
import org.pmw.tinylog.Logger;

import t3.common.auth.AccountDetails;
import t3.common.auth.AccountSession;
import t3.common.auth.AuthConfig2;
import t3.common.auth.Auth0TokenClient;
import t3.common.auth.LoginCallback;
import t3.common.auth.TokenRequest;
import app.utils.AppInfo;

public class OAuthFlow {
    private final AuthConfig2 config;
    private final CompletableFuture<AccountSession> sessionFuture = new CompletableFuture<>();
    private final PkceVerifier pkce = PkceVerifier.generate();
    /**
     * Sent unchanged both in the authorize URL and in the token exchange, which pairs the two
     * requests.
     */
    private final String redirectUri;

    public OAuthFlow(AuthConfig2 config, String loginURI, LoginCallback loginCallback) throws Exception {
        this.config = config;

        // Start callback server that returns to app
        CallbackServer callbackServer = new CallbackServer(sessionFuture.thenApply(AccountSession::getAccount));
        // Wraps loginURI with the local callback URL and the app version as extra query
        // parameters.
        redirectUri = new URIBuilder(loginURI)
                .addParameter("s3t_callback", callbackServer.getCallbackUrl())
                .addParameter("s3t_version", AppInfo.getInstance().getVersion())
                .build().toString();

        // Wait for auth0 to redirect to the callback server
        callbackServer.getAuthCode().whenComplete((code, ex) -> {
            if (ex != null) {
                Logger.warn(ex);
                sessionFuture.completeExceptionally(ex); // Error propagates to browser
            } else {
                try {
                    // Usually runs on the servlet's request thread that completed authCode, so the
                    // exchange finishes there before the servlet reads the session.
                    sessionFuture.complete(exchangeCode(code));
                } catch (Exception e) {
                    Logger.warn(e);
                    sessionFuture.completeExceptionally(e); // Error propagates to browser
                }
            }
        });

        // Codes delivered through the login callback are exchanged on a single worker thread
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        // Shuts the worker down once the session is decided, whether by either path or by failure.
        sessionFuture.whenComplete((account, ex) -> executorService.shutdown());
        loginCallback.setCallback(authCompletion -> {
            if (sessionFuture.isDone()) {
                return; // Cannot authenticate twice
            }

            executorService.submit(() -> {
                try {
                    sessionFuture.complete(exchangeCode(authCompletion.getCode()));
                    authCompletion.complete(null);
                } catch (Exception e) {
                    Logger.warn(e);
                    // A failed exchange is reported to the callback but leaves sessionFuture open,
                    // so another code can still be tried.
                    authCompletion.fail(e);
                }
            });
        });
    }

    private AccountSession exchangeCode(String code) throws IOException {
        Auth0TokenClient auth0TokenClient = new Auth0TokenClient(config);
        TokenRequest tokenResponse = auth0TokenClient.exchangeAuthCode(pkce.getVerifier(), redirectUri, code);
        AccountDetails accountDetails = auth0TokenClient.fetchUserInfo(tokenResponse.getAccessToken());
        return new AccountSession(accountDetails, tokenResponse);
    }

    public void login() throws Exception {
        // Requests a code with an S256 challenge; offline_access in the scope asks for a refresh
        // token.
        String loginUrl = new URIBuilder("https://" + config.getDomain() + "/authorize")
                .addParameter("audience", config.getAudience())
                .addParameter("scope", "openid profile email offline_access")
                .addParameter("response_type", "code")
                .addParameter("client_id", config.getClientId())
                .addParameter("identity_provider", config.getIdentityProvider())
                .addParameter("code_challenge", pkce.getChallenge())
                .addParameter("code_challenge_method", "S256")
                .addParameter("redirect_uri", redirectUri)
                .toString();
        new BrowserLauncher().launch(loginUrl);
    }

    /** When the account session is finally determined */
    public CompletableFuture<AccountSession> getSessionFuture() {
        return sessionFuture;
    }
}
