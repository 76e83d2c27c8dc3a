package t3.utils.query.model;

import org.bson.Document;

import com.mongodb.ExplainVerbosity;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;

import app.utils.connman.Connection2;
import t3.utils.plan.ExplainMode;
import t3.utils.plan.ExplainResult;

/**
 * A query on one collection that runs through the driver: a find ({@link ParsedQuery}) or an
 * aggregation ({@link DataSource2}). It counts its documents and, once prepared, reads them
 * through its cursor.
 */
public abstract class DocsQuery {

    protected Connection2 connection;
    protected String databaseName;
    protected String collectionName;
    protected int skip;
    /** Where the page that the view reads starts, counted after the query's own skip. */
    protected int pageStart;
    protected int batchSize;
    private MongoCursor<Document> cursor;

    protected DocsQuery(Connection2 connection, String databaseName, String collectionName) {
        this.connection = connection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
    }

    public Connection2 getConnection() {
        return connection;
    }

    public void setConnection(Connection2 connection) {
        this.connection = connection;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public String getCollection() {
        return collectionName;
    }

    public String getDatabase() {
        return databaseName;
    }

    /** The kinds of query, which the result views show differently. */
    public enum QueryKind {
        FIND, AGGREGATION
    }

    public QueryKind getQueryKind() {
        return this instanceof DataSource2 ? QueryKind.AGGREGATION : QueryKind.FIND;
    }

    /** Opens a new cursor on the query's own connection; the caller closes it. */
    public MongoCursor<Document> openCursor() {
        return openCursor(collection());
    }

    public int getSkip() {
        return skip;
    }

    public void setSkip(int skip) {
        this.skip = skip;
    }

    public void setPageStart(int pageStart) {
        this.pageStart = pageStart;
    }

    public int getBatchSize() {
        return batchSize;
    }

    /** Documents fetched per round trip when the cursor is opened; 0 leaves the server default. */
    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }

    /** The number of documents the query gives, counted on the server. */
    public long totalCount() {
        return count(collection());
    }

    /** The server's plan for the query, explained in the given mode. */
    public ExplainResult explain(ExplainMode mode) {
        Document plan = explain(collection(), ExplainVerbosity.valueOf(mode.name()));
        return ExplainResult.create(plan, connection.getConnectionInfo());
    }

    /** Opens the cursor on the given connection (or the query's own when null). */
    public void prepare(Connection2 connection) {
        if (connection != null) {
            this.connection = connection;
        }
        close();
        cursor = openCursor(collection());
    }

    public boolean hasNext() {
        return cursor != null && cursor.hasNext();
    }

    public Document next() {
        return cursor.next();
    }

    public void close() {
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    public boolean hasCursor() {
        return cursor != null;
    }

    public MongoCursor<Document> getCursor() {
        return cursor;
    }

    protected MongoCollection<Document> collection() {
        if (connection == null) {
            throw new IllegalStateException("No connection for " + databaseName + "." + collectionName);
        }
        return connection.getDatabase(databaseName).getCollection(collectionName);
    }

    protected abstract MongoCursor<Document> openCursor(MongoCollection<Document> collection);

    protected abstract Document explain(MongoCollection<Document> collection, ExplainVerbosity verbosity);

    protected abstract long count(MongoCollection<Document> collection);
}
