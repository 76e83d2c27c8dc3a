package t3.utils.export.imports;

import java.util.UUID;

/**
 * A collection on a connection, named by the connection's id, the database and the collection.
 */
public class CollectionLocation {
	private final UUID connectionId;
	private final String database;
	private final String collection;

	public CollectionLocation(UUID connectionId, String database, String collection) {
		this.connectionId = connectionId;
		this.database = database;
		this.collection = collection;
	}

	public UUID getConnectionId() {
		return connectionId;
	}

	public String getDatabase() {
		return database;
	}

	public String getCollection() {
		return collection;
	}

	@Override
	public String toString() {
		return database + "." + collection;
	}
}
