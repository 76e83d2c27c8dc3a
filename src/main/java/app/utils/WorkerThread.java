package app.utils;

import org.pmw.tinylog.Logger;

/**
 * A named daemon thread for background work; an exception that escapes the work is logged.
 */
public class WorkerThread extends Thread {

    public WorkerThread(Runnable task, String name) {
        super(task, name);
        setDaemon(true);
        setUncaughtExceptionHandler((thread, e) -> Logger.error(e, "Uncaught exception in thread " + thread.getName()));
    }
}
