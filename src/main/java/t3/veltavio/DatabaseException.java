package t3.veltavio;

/**
 * Thrown when a statement or call on a SQL database fails; wraps the driver's error.
 */
public class DatabaseException extends Exception {

    private static final long serialVersionUID = 1L;

    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }

    public DatabaseException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
