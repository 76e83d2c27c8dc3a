package t3.utils.importexport.source;

import java.util.Iterator;

import app.utils.connman.Connection2;
import app.utils.document.Collection2;
import t3.utils.connman.provider.ConnectionProvider;
import t3.utils.mongo.DocumentCodec;
import t3.utils.query.model.DocsQuery;

/**
 * The documents of a query on a MongoDB collection, read through a connection provider that may
 * be released when the source closes.
 */
public class PagedQuery extends CollectionSource {

    /** The query that is run; its limit may be changed before the source opens. */
    public final Object target;

    private final ConnectionProvider handle;

    private final boolean countFirst;

    private final boolean releaseOnClose;

    public PagedQuery(ConnectionProvider handle, DocsQuery query, boolean countFirst, boolean releaseOnClose) {
        this.handle = handle;
        this.target = query;
        this.countFirst = countFirst;
        this.releaseOnClose = releaseOnClose;
    }

    private DocsQuery query() {
        return (DocsQuery) target;
    }

    @Override
    public void open() throws Exception {
        Connection2 connection = handle.getConnection();
        query().prepare(connection);
    }

    @Override
    public long count() {
        return countFirst ? query().totalCount() : 0;
    }

    @Override
    public Iterator<Collection2> records() {
        return new Iterator<Collection2>() {
            @Override
            public boolean hasNext() {
                return query().hasNext();
            }

            @Override
            public Collection2 next() {
                return DocumentCodec.fromDocument(query().next());
            }
        };
    }

    @Override
    public void close() {
        query().close();
        if (releaseOnClose) {
            handle.release();
        }
    }

    @Override
    public String getDisplayString() {
        return query().getDatabaseName() + "." + query().getCollectionName();
    }
}
