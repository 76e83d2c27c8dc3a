package t3.utils.bulk;

import java.time.Instant;
import java.util.concurrent.atomic.AtomicLong;

import org.pmw.tinylog.Logger;

/**
 * Counts the updates of many documents at once that the documents views start in this session,
 * and when the last one started.
 */
public enum BulkUpdateTracker {
    INSTANCE;

    private final AtomicLong count = new AtomicLong();
    private volatile Instant lastUpdate;

    public void markBulkUpdate() {
        lastUpdate = Instant.now();
        Logger.debug("Bulk update #{} started", count.incrementAndGet());
    }

    public long getCount() {
        return count.get();
    }

    public Instant getLastUpdate() {
        return lastUpdate;
    }
}
