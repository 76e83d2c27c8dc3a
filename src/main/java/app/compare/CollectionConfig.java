package app.compare;

import com.thoughtworks.xstream.XStream;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import app.utils.connman.ConnectionManager;
import app.utils.connman.MongoConnectionInfo;

/**
 * One side of a data compare: the saved connection, database and collection, and the filter and
 * sort that select its documents.
 */
public class CollectionConfig {

    private final UUID connectionId;
    private final String databaseName;
    private final String collectionName;
    private final String filter;
    private final String sort;

    public CollectionConfig(UUID connectionId, String databaseName, String collectionName, String filter,
            String sort) {
        this.connectionId = connectionId;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.filter = filter;
        this.sort = sort;
    }

    public CollectionConfig copy() {
        return new CollectionConfig(connectionId, databaseName, collectionName, filter, sort);
    }

    public UUID getConnectionId() {
        return connectionId;
    }

    /** The name of the saved connection, or its id when that connection no longer exists. */
    public String getConnectionName() {
        MongoConnectionInfo info = connectionId == null ? null
                : ConnectionManager.getInstance().getConnection(connectionId);
        return info != null ? info.getName() : String.valueOf(connectionId);
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public String getFilter() {
        return filter;
    }

    public String getSort() {
        return sort;
    }

    public Map toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("connectionId", connectionId == null ? null : connectionId.toString());
        map.put("databaseName", databaseName);
        map.put("collectionName", collectionName);
        map.put("filter", filter);
        map.put("sort", sort);
        return map;
    }

    public static CollectionConfig fromMap(Map map) {
        Object id = map.get("connectionId");
        return fromMap(map, id == null ? null : UUID.fromString(id.toString()));
    }

    /** Reads a map written by toMap, on the given connection in place of the stored one. */
    public static CollectionConfig fromMap(Map map, UUID connectionId) {
        return new CollectionConfig(connectionId, (String) map.get("databaseName"),
                (String) map.get("collectionName"), (String) map.get("filter"), (String) map.get("sort"));
    }

    public static void registerConverters(XStream xstream) {
        xstream.alias("CollectionConfig", CollectionConfig.class);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CollectionConfig that = (CollectionConfig) o;
        return Objects.equals(connectionId, that.connectionId) && Objects.equals(databaseName, that.databaseName)
                && Objects.equals(collectionName, that.collectionName) && Objects.equals(filter, that.filter)
                && Objects.equals(sort, that.sort);
    }

    @Override
    public int hashCode() {
        return Objects.hash(connectionId, databaseName, collectionName, filter, sort);
    }

    @Override
    public String toString() {
        return databaseName + "." + collectionName;
    }
}
