package t3.eldanex.gui.reschema;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.eclipse.jface.viewers.StyledString;

/**
 * Identifies a collection of a connection (connection id, database, collection); used as a map key
 * and stored in saved reschema jobs through toMap and fromMap.
 */
public class CollectionKey {
	private final UUID connectionId;
	private final String database;
	private final String collection;

	public CollectionKey(UUID connectionId, String database, String collection) {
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

	public CollectionKey copy() {
		return new CollectionKey(connectionId, database, collection);
	}

	public String getDisplayText() {
		return database + "." + collection;
	}

	/** The collection name, followed by its database in the qualifier style. */
	public StyledString getStyledDisplayText() {
		StyledString text = new StyledString(collection);
		text.append(" (" + database + ")", StyledString.QUALIFIER_STYLER);
		return text;
	}

	public Map toMap() {
		Map map = new HashMap();
		map.put("connectionId", connectionId == null ? null : connectionId.toString());
		map.put("database", database);
		map.put("collection", collection);
		return map;
	}

	public static CollectionKey fromMap(Map map) {
		Object id = map.get("connectionId");
		return new CollectionKey(id == null ? null : UUID.fromString(id.toString()),
				(String) map.get("database"), (String) map.get("collection"));
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof CollectionKey)) {
			return false;
		}
		CollectionKey other = (CollectionKey) o;
		return Objects.equals(connectionId, other.connectionId) && Objects.equals(database, other.database)
				&& Objects.equals(collection, other.collection);
	}

	@Override
	public int hashCode() {
		return Objects.hash(connectionId, database, collection);
	}

	@Override
	public String toString() {
		return getDisplayText();
	}
}
