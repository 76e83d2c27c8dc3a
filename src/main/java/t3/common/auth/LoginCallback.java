package t3.common.auth;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

/**
 * Hands login codes that the user pastes in to the running sign-in flow, and reports back whether
 * the code was accepted.
 */
public class LoginCallback {

    private volatile Consumer<AuthCompletion> callback;

    public void setCallback(Consumer<AuthCompletion> callback) {
        this.callback = callback;
    }

    /**
     * Completes once the sign-in flow has exchanged the code, or fails when it cannot, or when no
     * sign-in is running.
     */
    public CompletableFuture<Void> awaitAuthCode(String code) {
        AuthCompletion completion = new AuthCompletion(code);
        Consumer<AuthCompletion> target = callback;
        if (target == null) {
            completion.fail(new IllegalStateException("No sign-in is in progress"));
        } else {
            target.accept(completion);
        }
        return completion.future;
    }

    /**
     * One pasted code and the outcome of its exchange.
     */
    public static class AuthCompletion {
        private final String code;
        final CompletableFuture<Void> future = new CompletableFuture<>();

        AuthCompletion(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }

        public void complete(Void value) {
            future.complete(value);
        }

        public void fail(Throwable error) {
            future.completeExceptionally(error);
        }
    }
}
