/*
 * Timer task that submits a status fetch to the owner's executor, waits up to 5 seconds and hands
 * any non-null document to the owner, stamping the update time. If no update has been stamped for
 * more than three intervals, it first asks the owner, on the UI thread, to update its status view.
 * Timeouts, interrupts, fetch failures and a shut-down executor are logged, and the run ends.
 */
package t3.eldanex.gui.tabs2;

import java.util.TimerTask;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;

import org.bson.Document;
import org.pmw.tinylog.Logger;

class ServerStatusPoller extends TimerTask {
    final AtomicLong lastUpdate;
    final int interval;
    final TimeUnit intervalUnit;

    final PreferenceContentProvider owner;

    ServerStatusPoller(PreferenceContentProvider owner, AtomicLong lastUpdate, int interval, TimeUnit intervalUnit) {
        this.owner = owner;
        this.lastUpdate = lastUpdate;
        this.interval = interval;
        this.intervalUnit = intervalUnit;
    }


    @Override
    public void run() {
        // Both times come from System.nanoTime; with a 2-second interval, the view is updated once
        // more than 6 seconds have passed since the last stamp.
        if (System.nanoTime() - lastUpdate.get() > 3 * TimeUnit.NANOSECONDS.convert(interval, intervalUnit)) {
            // Status has not been refreshed for 3 intervals
            owner.getDisplay().asyncExec(() -> {
                if (owner.isDisposed())
                    return;
                owner.updateStatusView();
            });
        }

        Future future = owner.executor.submit(new StatusFetchTask(owner));

        Document document = null;
        try {
            document = (Document) future.get(5, TimeUnit.SECONDS);

            if (document != null) {
                owner.updateStatus(document);
                lastUpdate.set(System.nanoTime());
            }
        }
        catch (TimeoutException | InterruptedException | ExecutionException | RejectedExecutionException e) {
            // Timed out or executor has shut down (throws RejectedExecutionException)
            Logger.warn(e, "Failed to retrieve server status document");
        }
    }
}
