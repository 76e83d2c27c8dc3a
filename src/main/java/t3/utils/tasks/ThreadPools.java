/*
 * Holds two shared executors: a cached pool that starts threads as needed, and a fixed pool sized
 * once from the worker thread count in the settings.
 */
package t3.utils.tasks;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.utils.BackgroundTask;
import app.utils.uuid.AppSettings;

public final class ThreadPools {

    /**
     * Declared before BACKGROUND_POOL so it is already set when that pool is created.
     */
    private static final int POOL_SIZE = AppSettings.getInstance().getWorkerThreadCount();

    public static final ExecutorService IMMEDIATE_POOL =
            Executors.newCachedThreadPool(BackgroundTask.threadFactory("immediate background worker thread"));
    public static final ExecutorService BACKGROUND_POOL =
            Executors.newFixedThreadPool(POOL_SIZE, BackgroundTask.threadFactory("pooled background worker thread"));

    public static void shutdownAll() {
        // shutdownNow interrupts running tasks and drops queued ones; the pools accept no new work
        // afterwards.
        IMMEDIATE_POOL.shutdownNow();
        BACKGROUND_POOL.shutdownNow();
    }

}
