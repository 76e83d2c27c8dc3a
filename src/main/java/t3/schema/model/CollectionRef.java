package t3.schema.model;

import app.utils.connman.Connection2;

/**
 * A collection of a database of a connection, as the schema tools hand it to the tab that opens a
 * query on it.
 */
public record CollectionRef(Connection2 connection, String database, String collection) {
}
