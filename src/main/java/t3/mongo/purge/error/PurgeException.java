package t3.mongo.purge.error;

/**
 * A purge job could not store or hand on the documents that it deletes.
 */
public class PurgeException extends Exception {

    public PurgeException(String message) {
        super(message);
    }

    public PurgeException(Throwable cause) {
        super(cause);
    }
}
