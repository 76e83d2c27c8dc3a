package t3.utils.export.core;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.jface.viewers.StyledString;

import app.utils.connman.Connection2;

/**
 * Database-level node whose children are the collections of the database, without views and system collections.
 */
public class CollectionsNodeSource extends DatabaseSource {

	public CollectionsNodeSource(UUID connectionId, String databaseName) {
		super(connectionId, databaseName);
	}

	@Override
	public String getDisplayPath() {
		return toCompactString() + " > Collections";
	}

	@Override
	public StyledString getStyledDisplayPath() {
		return super.getStyledDisplayPath().append(" > Collections");
	}

	@Override
	public String getTypeName() {
		return "Collections";
	}

	@Override
	public String getShortName() {
		return "Collections";
	}

	@Override
	public String getDescription() {
		return "All collections from the specified database";
	}

	@Override
	protected List listChildren(Connection2 connection) {
		return connection.getCollectionNames(databaseName, false, false);
	}

	@Override
	public Map toMap() {
		final Map map = super.toMap();
		map.put("type", ExportSourceType.COLLECTIONS_NODE.name());
		return map;
	}

	public static CollectionsNodeSource fromMap(UUID connectionId, Map map) {
		return new CollectionsNodeSource(connectionId, (String) map.get("databaseName"));
	}

	@Override
	public ExportSourceType getSourceType() {
		return ExportSourceType.COLLECTIONS_NODE;
	}
}
