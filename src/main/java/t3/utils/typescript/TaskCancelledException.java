package t3.utils.typescript;

/**
 * Thrown when a task of the TypeScript engine is cancelled before it produced its result, for
 * example because a newer completion request replaced it.
 */
public class TaskCancelledException extends Exception {
    private static final long serialVersionUID = 1L;

    public TaskCancelledException(String message) {
        super(message);
    }
}
