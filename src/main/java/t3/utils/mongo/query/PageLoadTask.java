package t3.utils.mongo.query;

import java.time.Duration;

import org.pmw.tinylog.Logger;

import app.utils.DocumentResult;
import app.utils.connman.Connection2;
import t3.utils.docsview.ViewTask;
import t3.utils.mongo.DocumentCodec;
import t3.utils.query.model.DocsQuery;

/**
 * Reads one page of a query's documents on the server, from a skip position, and hands them to a
 * callback; it can be stopped while it reads.
 */
public class PageLoadTask implements ViewTask {

    protected final Connection2 connection;
    protected final DocsQuery query;
    protected final int skip;
    protected final int limit;
    protected final int batchSize;
    protected final Callback2 callback;
    protected final DocumentResult result;
    private volatile boolean stopped;
    private volatile boolean done;
    private volatile long progress;
    private volatile long total;

    /**
     * Reads at most limit documents from skip on (batchSize when limit is 0), fetched batchSize at
     * a time.
     */
    public PageLoadTask(Connection2 connection, DocsQuery query, int skip, int limit, int batchSize, Callback2 callback) {
        this.connection = connection;
        this.query = query;
        this.skip = skip;
        this.limit = limit;
        this.batchSize = batchSize;
        this.callback = callback;
        this.result = new DocumentResult(query);
    }

    @Override
    public void run() {
        long started = System.nanoTime();
        result.begin(query);
        try {
            load();
            result.setDuration(Duration.ofNanos(System.nanoTime() - started));
            if (stopped) {
                result.cancel();
                callback.onCancelled(result);
            } else {
                result.finish();
                callback.onCompleted(result);
            }
        } catch (Exception e) {
            Logger.debug(e, "Query on {0}.{1} failed", query.getDatabaseName(), query.getCollectionName());
            result.cancel();
            if (stopped) {
                callback.onCancelled(result);
            } else {
                callback.onFailed(result, e);
            }
        } finally {
            query.close();
            done = true;
        }
    }

    /** Opens the query at the skip position and reads the page into the result. */
    protected void load() {
        query.setPageStart(skip);
        if (batchSize > 0) {
            query.setBatchSize(batchSize);
        }
        readPage(limit > 0 ? limit : batchSize);
    }

    /** Reads at most max documents (all when max is 0) from a newly opened cursor. */
    protected void readPage(int max) {
        total = max;
        result.setStart(skip);
        query.prepare(connection);
        int read = 0;
        while (!stopped && (max <= 0 || read < max) && query.hasNext()) {
            result.add(DocumentCodec.fromDocument(query.next()));
            progress = ++read;
        }
        // one past the page when the cursor holds more, which tells the view another page follows
        result.setEnd(skip + read + (!stopped && query.hasNext() ? 1 : 0));
    }

    public DocsQuery getQuery() {
        return query;
    }

    public DocumentResult getResult() {
        return result;
    }

    @Override
    public boolean isDone() {
        return done;
    }

    @Override
    public boolean isCancelled() {
        return stopped;
    }

    @Override
    public long getProgress() {
        return progress;
    }

    @Override
    public long getTotal() {
        return total;
    }

    @Override
    public void stop() {
        stopped = true;
    }
}
