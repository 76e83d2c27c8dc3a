package t3.utils.tasks;

/**
 * The life-cycle state of a {@link ProgressTask}.
 */
public enum TaskState {
    RUNNING,
    COMPLETED,
    FAILED,
    CANCELLED;

    public boolean isFinished() {
        return this != RUNNING;
    }
}
