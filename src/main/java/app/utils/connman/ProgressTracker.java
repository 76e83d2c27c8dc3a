package app.utils.connman;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Queues the progress steps of a connection task for the progress dialog, which takes them on its
 * update thread. A step logged again under the current step's name updates that step.
 */
class ProgressTracker implements MessageLogger, ProgressReporter {

    private final BlockingQueue<ProgressUpdate> updates = new LinkedBlockingQueue<>();
    private ProgressUpdate current;

    BlockingQueue<ProgressUpdate> getUpdates() {
        return updates;
    }

    @Override
    public synchronized String getName() {
        return current == null ? "" : current.message;
    }

    @Override
    public synchronized void logLine(String message) {
        current = new ProgressUpdate(this, message);
        updates.add(current);
    }

    @Override
    public void report(String message) {
        logLine(message);
    }

    @Override
    public synchronized void log(String message, boolean success, Throwable error, boolean indeterminate) {
        final ProgressUpdate update = current != null && current.message.equals(message)
                ? current : new ProgressUpdate(this, message);
        update.setSucceeded(success).setError(error).setIndeterminate(indeterminate);
        updates.add(update);
    }

    /**
     * Marks a step still in progress as done.
     */
    @Override
    public synchronized void flush() {
        if (current != null && current.succeeded == null) {
            current.setSucceeded(true).setIndeterminate(false);
            updates.add(current);
        }
    }
}
