package app.utils.connman;

/**
 * Receives the steps of a long-running connection task, such as resolving the servers of a connection.
 */
@FunctionalInterface
public interface ProgressReporter {

    void report(String message);
}
