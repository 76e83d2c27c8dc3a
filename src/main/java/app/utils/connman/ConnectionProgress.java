package app.utils.connman;

/**
 * Reports the steps of a multi-step task, such as fetching metadata, to a progress display.
 */
public interface ConnectionProgress {
    void stepStarted(String description);

    void stepSucceeded();

    void stepFailed();

    void finish();
}
