/*
 * Represents the GridFS-bucket node under a database as a non-leaf export source. Its children are
 * the database's collections that are not views, not system collections and that
 * Connection2.findCollectionType recognises. Display strings begin with the connection label, or
 * "Not Connected" when no connection is registered. Only the database name is serialized beyond
 * the base fields, and fromMap restores just that.
 */
package t3.utils.export.core;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.StyledString;

import app.utils.connman.Connection2;
import app.utils.connman.MongoConnectionInfo;
import eldanex.gui.CollectionType;
import t3.utils.connman.pool.MongoConnectionResolver;

public class GridFsRootSource extends DatabaseSource {

	public GridFsRootSource(UUID connectionId, String databaseName) {
		super(connectionId, databaseName);
	}

	private String getConnectionLabel() {
		// Default when the connection id no longer resolves in the registry.
		String connLabel = "Not Connected";
		MongoConnectionInfo connectionInfo = getConnection();
		if (connectionInfo != null) {
			connLabel = connectionInfo.toString();
		}
		return connLabel;
	}

	@Override
	public String toCompactString() {
		return getConnectionLabel() + " > " + getDatabaseName();
	}

	@Override
	public String getDisplayPath() {
		return toCompactString() + " > GridFS Buckets";
	}

	@Override
	public StyledString getStyledDisplayPath() {
		// Unlike toCompactString, the styled path shows getDatabaseLabel rather than the raw
		// database name.
		return new StyledString(getConnectionLabel()).append(" > ").append(getDatabaseLabel()).append(" > GridFS Buckets");
	}

	@Override
	public String getTypeName() {
		return "GridFS Buckets";
	}

	@Override
	public String getDescription() {
		return "All GridFS buckets from the specified database";
	}

	@Override
	public boolean isLeaf() {
		return false;
	}

	@Override
	protected List listChildren(Connection2 connection) {
		// A collection passes only if it is not a view, is not a system collection of this
		// database, and findCollectionType returns a non-null type for its name.
		return MongoConnectionResolver.getInstance()
				.listCollections(connection, getDatabaseName())
				.stream()
				.filter(collection -> collection.type != CollectionType.VIEW && !Connection2.isSystemCollection(getDatabaseName(), collection.name) && Connection2.findCollectionType(collection.name) != null)
				.collect(Collectors.toList());
	}

	@Override
	public Map toMap() {
		final Map map = super.toMap();
		map.put("type", ExportSourceType.GRID_FS_NODE.name());
		return map;
	}

	public static GridFsRootSource fromMap(UUID connectionId, Map map) {
		// Only the database name is read back from the map.
		return new GridFsRootSource(connectionId, (String) map.get("databaseName"));
	}

	@Override
	public String getShortName() {
		return "GridFS Buckets";
	}

	@Override
	public ExportSourceType getSourceType() {
		return ExportSourceType.GRID_FS_NODE;
	}
}
