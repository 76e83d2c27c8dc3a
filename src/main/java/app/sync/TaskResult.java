/*
 * Carries a value, an error, or both, from one task run.
 */
package app.sync;

public class TaskResult {
    private Object value;
    private Throwable error;

    public TaskResult(Object value) {
        this.value = value;
    }

    public TaskResult(Throwable error) {
        this.error = error;
    }

    public TaskResult(Object value, Throwable error) {
        this.value = value;
        this.error = error;
    }

    public Object getValue() {
        return value;
    }

    public Throwable getError() {
        return error;
    }

    /**
     * Failure is shown only by a non-null error, so a result built with both a value and an error
     * counts as an error.
     */
    public boolean hasError() {
        return error != null;
    }
}
