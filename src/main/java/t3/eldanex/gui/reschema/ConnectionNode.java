package t3.eldanex.gui.reschema;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.eclipse.jface.viewers.StyledString;

import app.utils.AppInfo;
import app.utils.EditionFeature;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionManager;
import app.utils.connman.MongoConnectionInfo;
import t3.utils.export.ContentPiece;
import t3.utils.importexport.operations.sources.DataOperation;

/**
 * Base for data sources, keyed by connection id and database. It serialises to a map holding type,
 * database and connectionID.
 */
public abstract class ConnectionNode implements ContentPiece {
	// Type of the connection : a single collection, or multiple collections
    private CollectionMode connectionType;
    // The id of the connection (can be used to get connection info)
	protected UUID connectionId;
	protected String database;
	private MongoConnectionInfo connection;

	public ConnectionNode(UUID connectionId, String database, CollectionMode connectionType) {
		this.connectionId = connectionId;
		this.connectionType = connectionType;
		this.database = database;
	}

	public abstract DataOperation fetchPreview(Connection2 conn, boolean full);
    public abstract DataOperation fetch(Connection2 conn, SampleMode sampleMode, int sampleSize);
	
	public UUID getConnectionId() {
		return connectionId;
	}
	
	public abstract String getLabel();
	public abstract StyledString getStyledLabel();

	/**
	 * The lookup is cached only once it finds something. A null result is looked up again on the
	 * next call.
	 */
	public MongoConnectionInfo getConnection() {
		if (connection==null)
			connection = (MongoConnectionInfo) ConnectionManager.getInstance().findConnection(connectionId);
		return connection;
	}

	public Map toMap() {
		Map map = new HashMap<>();
		map.put("type", this.connectionType.toString());
		map.put("database", this.database);
		map.put("connectionID", this.connectionId);
		return map;
	}

	/**
	 * Any type other than SINGLE_COLLECTION is read as a merged node. A missing type throws.
	 */
	public static ConnectionNode fromMap(Map connectionMap) {
		String type = (String) connectionMap.get("type");
		UUID connectionId = (UUID) connectionMap.get("connectionID");
		String database = (String) connectionMap.get("database");
		if (type.equals(CollectionMode.SINGLE_COLLECTION.toString())) {
			return CollectionNode.fromMap(connectionMap, connectionId, database);
		} else {
			return MergedCollectionNode.fromMap(connectionMap, connectionId, database);
		}
	}

	public String getDatabase() {
		return this.database;
	}

	public abstract String getCollectionName();

	/** The collection as the list of units shows it. */
	public String getCollectionDisplay() {
		return getCollectionLabel();
	}

	/** The first line of the source's description: the connection's name. */
	public String getPrimaryInfo() {
		return getConnectionServerOf(getConnection());
	}

	/** The second line of the source's description: the host the connection points at. */
	public String getSecondaryInfo() {
		return getConnectionHostOf(getConnection());
	}

	/** More about the source, where there is more to say than its collection; null otherwise. */
	public String getDetail() {
		return null;
	}

	/** The host and port of the connection; null for a connection that no longer exists. */
	protected static String getConnectionHostOf(MongoConnectionInfo info) {
		return info == null ? null : info.getHost() + ":" + info.getPort();
	}

	protected static String getConnectionServerOf(MongoConnectionInfo info) {
		return info == null ? "Connection no longer exists" : info.getDisplayString();
	}

    @Override
    public String getText() {
        return getLabel();
    }

    /**
     * A node counts as locked only when the edition has the read-only lock feature and the
     * connection is marked read-only. A missing connection is never locked.
     */
    @Override
    public boolean isLocked() {
        var info = getConnection();
        if (info == null)
            return false;
        return AppInfo.hasFeature(EditionFeature.READ_ONLY_LOCK) && info.isReadOnly();
    }
    
}
