package t3.utils.importexport;

/**
 * Ends the task of an import, export or reschema run that did not start or was stopped; the lock
 * of the run that holds the operation is kept.
 */
public class OperationCancelledException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public OperationCancelledException(String message) {
        super(message);
    }
}
