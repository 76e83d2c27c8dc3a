package t3.utils.mongo.query;

import app.utils.connman.Connection2;
import t3.utils.query.model.DocsQuery;

/**
 * Runs a query as it stands (its own skip and limit) and hands all of its documents to a callback,
 * as for a find by _id.
 */
public class FindTask extends PageLoadTask {

    public FindTask(Connection2 connection, DocsQuery query, Callback2 callback) {
        super(connection, query, query.getSkip(), 0, query.getBatchSize(), callback);
    }

    @Override
    protected void load() {
        readPage(0);
    }
}
