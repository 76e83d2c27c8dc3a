/*
 * Watches a running worker from its own background thread and forwards the worker's progress to a
 * listener while the work is still relevant. start3 builds the monitor and starts that thread. The
 * loop waits a quarter second, then polls every half second. It stops when the thread is
 * interrupted, the worker or future is done or cancelled, or the listener no longer treats the
 * stored event id as current. updateId replaces that id under the same lock that
 * shouldKeepWatching uses to read it.
 */
package app.utils.docsview;

import java.util.concurrent.Future;

import org.pmw.tinylog.Logger;

import app.utils.BackgroundTask;

public class DocsViewLoader implements Runnable {
    private final TaskBase worker;
    private final Future future;
    private final DocsListenerBase client;
    private DocsViewEvent id;

    public static DocsViewLoader start3(final DocsListenerBase client, final TaskBase worker, final Future future, final DocsViewEvent id) {
        final DocsViewLoader loader = new DocsViewLoader(client, worker, future, id);
        new BackgroundTask(loader, "Worker Progress Monitor").start();
        return loader;
    }

    private DocsViewLoader(final DocsListenerBase client, final TaskBase worker, final Future future, final DocsViewEvent id) {
        this.worker = worker;
        this.future = future;
        this.client = client;
        this.id = id;
    }

    public synchronized void updateId(final DocsViewEvent id) {
        this.id = id;
        this.client.setEvent(id);
    }

    private synchronized boolean shouldKeepWatching() {
        return this.client.isCurrent(this.id);
    }

    @Override
    public void run() {
        Logger.debug("Worker progress monitor thread started: client=" + this.client + " worker=" + this.worker);
        try {
            // Work that ends within these first 250 ms never reaches showProgress.
            Thread.sleep(250L);
            while (!Thread.currentThread().isInterrupted() && !this.worker.isDone() && !this.future.isCancelled() && !this.future.isDone() && this.shouldKeepWatching()) {
                if (this.worker.isProgressKnown()) {
                    final long position = this.worker.getProgress();
                    final long length = this.worker.getTotal();
                    // Checked again right before reporting, because updateId may have replaced the
                    // id while progress was being read.
                    if (!this.client.isCurrent(this.id)) {
                        return;
                    }
                    this.client.showProgress(position, length);
                }
                Thread.sleep(500L);
            }
        }
        catch (InterruptedException ex) {
            // Sleep clears the interrupt flag when it throws, so it is set again here for the code
            // that owns this thread.
            Thread.currentThread().interrupt();
        }
        catch (Exception ex2) {
            Logger.debug(ex2);
        }
        Logger.debug("Worker progress monitor thread terminated: client=" + this.client + " worker=" + this.worker);
    }
}
