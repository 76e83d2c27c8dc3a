package t3.utils.export.core;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.StyledString;

import app.utils.connman.Connection2;

/**
 * Database-level node whose children are the system collections of the database.
 */
public class SystemCollectionsSource extends DatabaseSource {

	public SystemCollectionsSource(UUID connectionId, String databaseName) {
		super(connectionId, databaseName);
	}

	@Override
	public String getDisplayPath() {
		return toCompactString() + " > System Collections";
	}

	@Override
	public StyledString getStyledDisplayPath() {
		return super.getStyledDisplayPath().append(" > System Collections");
	}

	@Override
	public String getTypeName() {
		return "System Collections";
	}

	@Override
	public String getShortName() {
		return "System Collections";
	}

	@Override
	public String getDescription() {
		return "All system collections from the specified database";
	}

	@Override
	protected List listChildren(Connection2 connection) {
		return connection.getCollectionNames(databaseName, true, false).stream()
				.filter(name -> Connection2.isSystemCollection(databaseName, name))
				.collect(Collectors.toList());
	}

	@Override
	public Map toMap() {
		final Map map = super.toMap();
		map.put("type", ExportSourceType.SYSTEM_COLLECTIONS_NODE.name());
		return map;
	}

	public static SystemCollectionsSource fromMap(UUID connectionId, Map map) {
		return new SystemCollectionsSource(connectionId, (String) map.get("databaseName"));
	}

	@Override
	public ExportSourceType getSourceType() {
		return ExportSourceType.SYSTEM_COLLECTIONS_NODE;
	}
}
