/*
 * Unchecked wrapper that DatabaseRegistry throws around caught exceptions, keeping the cause.
 */
package t3.db.pool;

public class DatabaseException extends RuntimeException {
    public DatabaseException(Exception cause) {
        super(cause);
    }
}
