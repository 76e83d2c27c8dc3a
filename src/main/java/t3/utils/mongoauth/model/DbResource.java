package t3.utils.mongoauth.model;

/**
 * The resource a privilege applies to: the cluster, any resource, or a database and collection
 * where "" stands for every database or every collection.
 */
public class DbResource {

    private final boolean cluster;
    private final boolean anyResource;
    private final String database;
    private final String collection;

    private DbResource(boolean cluster, boolean anyResource, String database, String collection) {
        this.cluster = cluster;
        this.anyResource = anyResource;
        this.database = database;
        this.collection = collection;
    }

    public static DbResource cluster() {
        return new DbResource(true, false, null, null);
    }

    public static DbResource anyResource() {
        return new DbResource(false, true, null, null);
    }

    public static DbResource of(String database, String collection) {
        return new DbResource(false, false, database, collection);
    }

    public boolean isCluster() {
        return cluster;
    }

    public boolean isAnyResource() {
        return anyResource;
    }

    public String getDatabase() {
        return database;
    }

    public String getCollection() {
        return collection;
    }

    @Override
    public String toString() {
        return cluster ? "cluster" : anyResource ? "anyResource" : database + "." + collection;
    }
}
