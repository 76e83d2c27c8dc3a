package app.utils.connman;

/**
 * A task handed to a shell process, such as starting it, that reports its progress back to the
 * user and can be cancelled by the user.
 */
public interface ShellRequest {

    /** The step the task is at, as shown to the user. */
    String getState();

    /**
     * Shows the step the task is at.
     *
     * @param done whether the step has ended
     * @param failed whether it ended in failure
     */
    void update(String state, boolean done, boolean failed);

    /** Ends the task with its last step and outcome; the error is shown to the user when asked. */
    void finish(String state, boolean success, Throwable error, boolean showError);

    /** True once the user cancelled the task. */
    boolean isCancelled();
}
