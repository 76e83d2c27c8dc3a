package t3.utils.sql.parser.context;

import app.utils.connman.Connection2;

/**
 * The connection, database and collection that the SQL editor's completions are drawn from.
 */
public class QueryTarget {
    private final Connection2 connection;
    private final String database;
    private String collection;

    public QueryTarget(Connection2 connection, String database, String collection) {
        this.connection = connection;
        this.database = database;
        this.collection = collection;
    }

    public Connection2 getConnection() {
        return connection;
    }

    public String getDatabase() {
        return database;
    }

    public String getCollection() {
        return collection;
    }

    public void setCollection(String collection) {
        this.collection = collection;
    }
}
