package t3.utils.ssl;

/**
 * A key or trust store that could not be loaded into an SSL context.
 */
public class KeyStoreException extends Exception {

    private static final long serialVersionUID = 1L;

    public KeyStoreException(String message, Throwable cause) {
        super(message, cause);
    }
}
