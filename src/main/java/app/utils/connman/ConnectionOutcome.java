package app.utils.connman;

/**
 * Collects the failure, if any, of a connection attempt; an attempt without a failure succeeded.
 */
public class ConnectionOutcome {
    private Exception exception;

    public void recordException(Exception e) {
        // The first failure is the cause; later ones are only its consequences.
        if (exception == null) {
            exception = e;
        }
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public Exception getException() {
        return exception;
    }
}
