package t3.utils.security.store;

/**
 * A trust store whose certificates could not be read.
 */
public class TrustStoreException extends Exception {

    private static final long serialVersionUID = 1L;

    public TrustStoreException(String message, Throwable cause) {
        super(message, cause);
    }
}
