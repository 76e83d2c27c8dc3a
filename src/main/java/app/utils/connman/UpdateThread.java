package app.utils.connman;

/**
 * The daemon thread on which a progress dialog takes and applies the queued progress updates.
 */
class UpdateThread extends Thread {

    final ProgressTrackerDialog owner;

    UpdateThread(ProgressTrackerDialog owner, Runnable task, String name) {
        super(task, name);
        this.owner = owner;
        setDaemon(true);
    }
}
