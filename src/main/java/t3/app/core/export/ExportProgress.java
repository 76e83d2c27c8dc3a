package t3.app.core.export;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Counts an export's progress from its worker thread, to be read from the UI thread.
 */
public class ExportProgress {

    private final AtomicLong done = new AtomicLong();
    private final AtomicLong total = new AtomicLong();

    public void setTotal(long total) {
        this.total.set(total);
    }

    public void advance(long count) {
        done.addAndGet(count);
    }

    public long getDone() {
        return done.get();
    }

    public long getTotal() {
        return total.get();
    }
}
