/*
 * Base for export sources identified by a connection id, which is resolved through
 * ConnectionRegistry on each call and may give null. toMap writes the id, and the static fromMap
 * reads it back and dispatches on the source type to each subclass's factory. Query, database and
 * collection default to null, and schema reading and sampling default to off. registerConverters
 * maps stored field and type aliases onto the current classes for XStream.
 */
package t3.utils.export.core;

import com.thoughtworks.xstream.XStream;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import app.utils.AppInfo;
import app.utils.EditionFeature;
import app.utils.connman.ConnectionRegistry;
import app.utils.connman.MongoConnectionInfo;

public abstract class SerializableExportSource implements ExportDataSource {

	// field name is referenced by registerConverters
	private UUID connectionId;

	public SerializableExportSource(UUID connectionId) {
		this.connectionId = connectionId;
	}

	@Override
	public UUID getConnectionId() {
		return connectionId;
	}

	public MongoConnectionInfo getConnection() {
		// Looked up on every call, so a connection removed from the registry yields null here and
		// in the methods built on it.
		return ConnectionRegistry.getInstance().getConnection(connectionId);
	}

	public String getConnectionName() {
		MongoConnectionInfo connectionInfo = getConnection();
		return connectionInfo == null ? "unspecified" : connectionInfo.getName();
	}

	@Override
	public Map toMap() {
		Map map = new HashMap<>();
		// The id must be non-null, since toString is called on it.
		map.put("connectionId", connectionId.toString());
		return map;
	}

	public static SerializableExportSource fromMap(ExportSourceType type, Map map) {
		// connectionId must be present and a valid UUID string; any type without a case below,
		// ARRAY included, ends in IllegalStateException.
		UUID connectionId = UUID.fromString((String) map.get("connectionId"));
		switch (type) {
			case COLLECTION:
				return CollectionRef.fromMap(connectionId, map);
			case FIND_QUERY:
				return FindQuerySource.fromMap(connectionId, map);
			case AGGREGATION_QUERY:
				return AggregationQuerySource.fromMap(connectionId, map);
			case SERVER:
				return ServerSource.fromMap(connectionId, map);
			case DATABASE:
				return DatabaseSource.fromMap(connectionId, map);
			case VIEWS_NODE:
				return ViewsSource.fromMap(connectionId, map);
			case GRID_FS_NODE:
				return GridFsRootSource.fromMap(connectionId, map);
			case COLLECTIONS_NODE:
				return CollectionsNodeSource.fromMap(connectionId, map);
			case SYSTEM_COLLECTIONS_NODE:
				return SystemCollectionsSource.fromMap(connectionId, map);
			case GRID_FS_BUCKET:
				return GridFsBucketSource.fromMap(connectionId, map);
			default:
				throw new IllegalStateException();
		}

	}

	/**
	 * The filter that selects the exported documents, for sources that have one; null otherwise.
	 */
	public String getQuery() {
		return null;
	}

	@Override
	public String getDatabaseName() {
		return null;
	}

	@Override
	public String getCollectionName() {
		return null;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		SerializableExportSource that = (SerializableExportSource) o;
		return Objects.equals(connectionId, that.connectionId);
	}

	@Override
	public int hashCode() {
		return Objects.hash(connectionId);
	}

	@Override
	public String toString() {
		return "SerializableExportSource{" + "connectionId=" + connectionId + '}';
	}

	@Override
	public boolean supportsSchemaRead() {
		return false;
	}

	@Override
	public boolean supportsSampling() {
		return false;
	}

	@Override
	public boolean isReadOnlyLocked() {
		// An unknown connection is never reported as locked.
		MongoConnectionInfo connectionInfo = getConnection();
		if (connectionInfo == null) {
			return false;
		}
		// Locked only if the edition has the READ_ONLY_LOCK feature and the connection itself is
		// read-only.
		return AppInfo.hasFeature(EditionFeature.READ_ONLY_LOCK) && connectionInfo.isReadOnly();
	}

	/**
	 * Field names come from reflection, so renaming a field raises NoSuchFieldException, which is
	 * logged rather than thrown and leaves the remaining aliases unregistered.
	 */
	public static void registerConverters(XStream stream) {
		try {

			// Old name -> new name
			stream.aliasField("we", SerializableExportSource.class, SerializableExportSource.class.getDeclaredField("connectionId").getName());
			// A second stored name that maps onto the same connectionId field.
			stream.aliasField("wh", SerializableExportSource.class, SerializableExportSource.class.getDeclaredField("connectionId").getName());
			// getDeclaredField does not search superclasses, so DatabaseSource must declare
			// databaseName itself.
			stream.aliasField("dR", DatabaseSource.class, DatabaseSource.class.getDeclaredField("databaseName").getName());

			// Maps stored class names onto the current classes when reading.
			stream.aliasType("t3.utils.export.c.n", SerializableExportSource.class);
			stream.aliasType("t3.utils.export.c.h", DatabaseSource.class);
			stream.aliasType("t3.utils.export.c.v", ServerSource.class);

		} catch (NoSuchFieldException e) {
			Logger.error(e, "Field not found");
		}
	}
}
