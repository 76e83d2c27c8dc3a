package t3.utils.importexport.operations.sources;

import java.util.Iterator;

import app.utils.connman.Connection2;
import app.utils.document.Collection2;
import t3.utils.connman.provider.FixedConnectionProvider;
import t3.utils.query.model.DocsQuery;

/**
 * The documents of a find query or aggregation on an open connection, read for a reschema unit.
 */
public class PagedQuery extends DataOperation {

    private final t3.utils.importexport.source.PagedQuery query;

    /**
     * With countFirst the number of documents is counted on the server before reading, so the
     * migration can show its progress.
     */
    public PagedQuery(Connection2 connection, DocsQuery query, boolean countFirst, boolean largeRead) {
        this.query = new t3.utils.importexport.source.PagedQuery(new FixedConnectionProvider(connection), query, countFirst, false);
    }

    @Override
    public void open() throws Exception {
        query.open();
    }

    @Override
    public long count() {
        return query.count();
    }

    @Override
    public Iterator<Collection2> records() {
        return query.records();
    }

    @Override
    public void close() {
        query.close();
    }

    @Override
    public String getDisplayString() {
        return query.getDisplayString();
    }
}
