package t3.mongo.purge.error;

/**
 * A purge job that has stopped refused a request.
 */
public class PurgeRejectedException extends PurgeException {

    public PurgeRejectedException(String message) {
        super(message);
    }
}
