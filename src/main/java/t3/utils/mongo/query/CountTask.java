package t3.utils.mongo.query;

import app.utils.connman.Connection2;
import t3.utils.query.model.DocsQuery;

/**
 * Counts a query's documents on the server, then reads the page that starts at a given index; the
 * count tells the view how far it can page.
 */
public class CountTask extends PageLoadTask {

    private final int maxCount;
    private volatile long count = -1;

    /** maxCount caps the count (0 counts all); pageSize documents are read from startIndex on. */
    public CountTask(Connection2 connection, DocsQuery query, int maxCount, int pageSize, int startIndex, Callback2 callback) {
        super(connection, query, startIndex, pageSize, pageSize, callback);
        this.maxCount = maxCount;
    }

    @Override
    protected void load() {
        if (connection != null) {
            query.setConnection(connection);
        }
        long counted = query.totalCount();
        count = maxCount > 0 ? Math.min(counted, maxCount) : counted;
        result.setMaxSkip((int) Math.min(count, Integer.MAX_VALUE));
        super.load();
    }

    /** The number of documents counted, or -1 before the count is done. */
    public long getCount() {
        return count;
    }
}
