package t3.utils.mongo.importexport.cursor;

import app.utils.connman.Connection2;
import app.utils.document.Collection2;
import t3.utils.connman.provider.ConnectionProvider;
import t3.utils.mongo.DocumentCodec;
import t3.utils.query.model.ParsedQuery;

/**
 * A cursor over the documents of a find query on MongoDB, with the query's filter, projection,
 * sort, skip and limit; a connection taken from a provider is given back when it closes.
 */
public class PagedQuery implements DocumentCursor {

    private final ParsedQuery query;

    private final ConnectionProvider provider;

    private Connection2 connection;

    public PagedQuery(Connection2 connection, ParsedQuery query, boolean withProjection, boolean multiConnection) {
        this.connection = connection;
        this.provider = null;
        this.query = query;
    }

    public PagedQuery(ConnectionProvider provider, ParsedQuery query, boolean includeDocuments, boolean flatten) {
        this.provider = provider;
        this.query = query;
    }

    @Override
    public void open() throws Exception {
        if (provider != null && connection == null) {
            connection = provider.getConnection();
        }
        query.prepare(connection);
    }

    /** Counted on the server, with the query's filter and limit, once the cursor is open. */
    @Override
    public long count() {
        return query.totalCount();
    }

    @Override
    public PreferenceContentProvider iterator() {
        return new PreferenceContentProvider() {
            @Override
            public boolean hasNext() {
                return query.hasNext();
            }

            @Override
            public Collection2 next() {
                return DocumentCodec.fromDocument(query.next());
            }
        };
    }

    @Override
    public void close() {
        query.close();
        if (provider != null && connection != null) {
            connection = null;
            provider.release();
        }
    }
}
