package app.utils.connman;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.mongodb.MongoClientSettings;
import com.mongodb.MongoCommandException;
import com.mongodb.MongoException;
import com.mongodb.MongoNamespace;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoDatabase;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Function;

import org.bson.Document;
import org.eclipse.jface.viewers.StyledString;
import org.bson.codecs.configuration.CodecRegistry;
import org.pmw.tinylog.Logger;

import app.utils.BackgroundTask;
import app.utils.DocumentResult;
import app.utils.document.Collection2;
import eldanex.gui.CollectionType;
import t3.utils.connman.errors.ConnectOptions;
import t3.utils.connman.members.ReplicaSetMember;
import t3.utils.connman.replica.ReplicaMember;
import t3.utils.connman.version.MongoServerVersion;
import t3.utils.mongo.DocumentCodec;
import t3.utils.mongo.operators.SchemaCache;
import t3.utils.mongoauth.model.DbRole;
import t3.utils.mongoauth.model.DbUser;

/**
 * An open connection to a MongoDB server (standalone, replica set or sharded cluster) through one
 * MongoClient of the driver, together with the settings it was opened with and a cache of the
 * server's database and collection names.
 */
public class Connection2 implements DatabaseConnection, DbConnection, Closeable {

    private static volatile CodecRegistry codecRegistry;

    private final MongoConnectionInfo info;
    private final MongoClient client;
    private final List<ConnectionListener> listeners = new CopyOnWriteArrayList<>();
    private final List<Runnable> closeActions = new CopyOnWriteArrayList<>();
    private final List<ConnectionChangeListener> changeListeners = new CopyOnWriteArrayList<>();
    private final Map<String, List<String>> collectionCache = new ConcurrentHashMap<>();
    private final Statistics statistics = new Statistics();
    private volatile boolean connected = true;
    private volatile Document hello;
    private volatile List<String> databaseNames;
    private volatile MongoServerVersion version;
    private volatile DbUser dbUser;
    private volatile boolean dbUserRead;
    private volatile SchemaCache schemaCache;

    public Connection2(MongoConnectionInfo info, MongoClient client) {
        this.info = info;
        this.client = client;
    }

    /** Builds the codec registry shared by the databases that connections hand out. */
    public static void ensureInitialized() {
        if (codecRegistry == null) {
            synchronized (Connection2.class) {
                if (codecRegistry == null) {
                    codecRegistry = MongoClientSettings.getDefaultCodecRegistry();
                }
            }
        }
    }

    public static String databaseKey(Connection2 connection, String database) {
        return connection.getId() + "/" + database;
    }

    public static String collectionKey(Connection2 connection, String database, String collection) {
        return databaseKey(connection, database) + "/" + collection;
    }

    public static String databaseLabel(Connection2 connection, String database) {
        return database + " (" + connection.getDisplayName() + ")";
    }

    /** Window and tab titles: "collection @ database (connection)". */
    public static String buildTitle(Connection2 connection, String database, String collection) {
        return collection + " @ " + databaseLabel(connection, database);
    }

    public static String formatCollection(Connection2 connection, String database, String collection) {
        return collection;
    }

    /** The database name, followed by the connection name in the qualifier style. */
    public static StyledString formatDatabaseName(Connection2 connection, String database) {
        StyledString text = new StyledString(database);
        if (connection != null) {
            text.append(" @ " + connection.getDisplayName(), StyledString.QUALIFIER_STYLER);
        }
        return text;
    }

    /** The collection name; a view is marked as such. */
    public static StyledString formatCollectionName(Connection2 connection, String database, String collection, CollectionType type) {
        StyledString text = new StyledString(collection);
        if (type == CollectionType.VIEW) {
            text.append(" (view)", StyledString.DECORATIONS_STYLER);
        }
        return text;
    }

    public static MongoNamespace namespaceOf(Connection2 connection, String database, String collection) {
        return new MongoNamespace(database, collection);
    }

    /** System collections are those named system.*. */
    public static boolean isSystemCollection(String database, String collection) {
        return collection != null && collection.startsWith("system.");
    }

    /** BUCKET for the files collection that names a GridFS bucket (bucket.files), else null. */
    public static CollectionType findCollectionType(String collection) {
        return collection != null && collection.endsWith(".files") ? CollectionType.BUCKET : null;
    }

    /** Also counts every collection of the admin, local and config databases as a system one. */
    public static boolean isSystemKey(String database, String collection) {
        return isSystemCollection(database, collection)
                || "admin".equals(database) || "local".equals(database) || "config".equals(database);
    }

    public MongoClient getClient() {
        return client;
    }

    public MongoClient getMongoClient() {
        return client;
    }

    public MongoClient getClientProvider() {
        return client;
    }

    @Override
    public MongoDatabase getDatabase(String name) {
        ensureInitialized();
        return client.getDatabase(name).withCodecRegistry(codecRegistry);
    }

    public List<String> getCollectionNames(String database, boolean includeSystem, boolean includeViews) {
        List<String> names = new ArrayList<>();
        for (Document d : getDatabase(database).listCollections()) {
            String name = d.getString("name");
            if (!includeSystem && isSystemCollection(database, name)) continue;
            if (!includeViews && "view".equals(d.getString("type"))) continue;
            names.add(name);
        }
        Collections.sort(names);
        collectionCache.put(database, names);
        return names;
    }

    public List<String> listCollectionNames(String database, boolean includeSystem) {
        return getCollectionNames(database, includeSystem, true);
    }

    public List<String> getDatabaseNames() {
        List<String> names = new ArrayList<>();
        client.listDatabaseNames().into(names);
        databaseNames = names;
        return names;
    }

    /** The database names, read from the server when refresh is set, otherwise as last read. */
    public List<String> getDatabaseNames(boolean refresh) {
        return refresh ? getDatabaseNames() : getKnownDatabaseNames();
    }

    /** The database names last read from the server, read now if they never were. */
    public List<String> getKnownDatabaseNames() {
        List<String> names = databaseNames;
        return names != null ? names : getDatabaseNames();
    }

    /** The definition of a view: its source collection and pipeline; null if the name is not a view. */
    public IndexSpec getIndexSpec(String database, String view) {
        Document entry = getDatabase(database).listCollections().filter(new Document("name", view)).first();
        Document options = entry == null ? null : entry.get("options", Document.class);
        if (options == null || options.getString("viewOn") == null) {
            return null;
        }
        return IndexSpec.fromDocument(new Document("create", view)
                .append("viewOn", options.getString("viewOn"))
                .append("pipeline", options.get("pipeline", new ArrayList<>())));
    }

    /** Creates the view that the spec defines in the database. */
    public void createIndex(String database, IndexSpec view) {
        getDatabase(database).runCommand(view.toDocument());
        collectionCache.remove(database);
    }

    /** Drops the view of that name from the database. */
    public void dropIndex(String database, String view) {
        getDatabase(database).getCollection(view).drop();
        collectionCache.remove(database);
    }

    /** Loads the collection names of a database in the background; the callback gets the error or null. */
    public void loadCollections(String database, Consumer<Throwable> callback) {
        if (collectionCache.containsKey(database)) {
            callback.accept(null);
            return;
        }
        refreshDatabase(database, callback);
    }

    /** Reads the collection names of a database again in the background and tells the change listeners. */
    public void refreshDatabase(String database, Consumer<Throwable> callback) {
        new BackgroundTask(() -> {
            Throwable error = null;
            try {
                getCollectionNames(database, true, true);
                changeListeners.forEach(l -> l.connectionChanged(this));
            } catch (Exception e) {
                Logger.warn(e, "Failed to load database " + database);
                error = e;
            }
            callback.accept(error);
        }, "Connection2::refreshDatabase").start();
    }

    /** Drops a collection on the server; for a GridFS bucket's name, its .files and .chunks collections. */
    public void dropCollection(String database, String collection) {
        MongoDatabase db = getDatabase(database);
        List<String> existing = new ArrayList<>();
        db.listCollectionNames().into(existing);
        if (!existing.contains(collection) && existing.contains(collection + ".files")) {
            db.getCollection(collection + ".files").drop();
            db.getCollection(collection + ".chunks").drop();
        } else {
            db.getCollection(collection).drop();
        }
        collectionCache.remove(database);
    }

    /** The views of a database with their definitions, read from the server. */
    public List<IndexSpec> listViews(String database) {
        List<IndexSpec> views = new ArrayList<>();
        for (Document d : getDatabase(database).listCollections().filter(new Document("type", "view"))) {
            Document options = d.get("options", new Document());
            views.add(IndexSpec.fromDocument(new Document("create", d.getString("name"))
                    .append("viewOn", options.getString("viewOn"))
                    .append("pipeline", options.get("pipeline", new ArrayList<>()))));
        }
        return views;
    }

    /** The names of a database's views as last read; null while they are read in the background, after which the callback runs. */
    public List<String> ensureViewLoaded(String database, Consumer<Throwable> callback) {
        List<String> names = collectionCache.get(database);
        if (names == null) {
            refreshDatabase(database, callback);
        }
        return names;
    }

    /** The names of a database's collections as last read (system ones too where asked); null while they are read in the background, after which the callback runs. */
    public List<String> ensureCollectionLoaded(String database, boolean includeSystem, Consumer<Throwable> callback) {
        List<String> names = collectionCache.get(database);
        if (names == null) {
            refreshDatabase(database, callback);
            return null;
        }
        return includeSystem ? names : names.stream().filter(n -> !isSystemCollection(database, n)).toList();
    }

    /** Records a collection created on the server in the cached names of its database. */
    public void createCollection(String database, String collection, Boolean capped, List indexes) {
        addCachedName(database, collection);
    }

    /** Creates a GridFS bucket on the server: its .files and .chunks collections. */
    public void createBucket(String database, String bucket) {
        getDatabase(database).createCollection(bucket + ".files");
        getDatabase(database).createCollection(bucket + ".chunks");
        addCachedName(database, bucket + ".files");
        addCachedName(database, bucket + ".chunks");
    }

    /** Forgets a collection dropped on the server. */
    public void removeCollection(String database, String collection) {
        collectionCache.computeIfPresent(database, (db, names) -> names.stream().filter(n -> !n.equals(collection)).toList());
    }

    /** Records a collection renamed on the server under its new name. */
    public void renameCollection(String database, String oldName, String newName) {
        removeCollection(database, oldName);
        addCachedName(database, newName);
    }

    /** Records a database that the user added; MongoDB keeps it only once it holds a collection. */
    public void addDatabase(String database) {
        List<String> names = new ArrayList<>(getKnownDatabaseNames());
        if (!names.contains(database)) {
            names.add(database);
            Collections.sort(names);
            databaseNames = names;
        }
    }

    /** Forgets a database dropped on the server. */
    public void removeDatabase(String database) {
        List<String> names = new ArrayList<>(getKnownDatabaseNames());
        names.remove(database);
        databaseNames = names;
        collectionCache.remove(database);
        if (schemaCache != null) {
            schemaCache.refresh(false);
        }
    }

    private void addCachedName(String database, String collection) {
        collectionCache.computeIfPresent(database, (db, names) -> {
            List<String> updated = new ArrayList<>(names);
            if (!updated.contains(collection)) {
                updated.add(collection);
                Collections.sort(updated);
            }
            return updated;
        });
    }

    /** The database, collection and field names of this connection that code completion proposes. */
    public SchemaCache getSchemaCache() {
        if (schemaCache == null) {
            synchronized (this) {
                if (schemaCache == null) {
                    schemaCache = new SchemaCache(this, () -> info.getDefaultDatabase(true));
                }
            }
        }
        return schemaCache;
    }

    private Document hello() {
        if (hello == null) {
            try {
                hello = getDatabase("admin").runCommand(new Document("hello", 1));
            } catch (MongoCommandException e) {
                // Servers before MongoDB 4.4 know the command only as isMaster.
                hello = getDatabase("admin").runCommand(new Document("isMaster", 1));
            }
        }
        return hello;
    }

    public String getReplicaSetName() {
        return hello().getString("setName");
    }

    public boolean isReplicaSet() {
        return hello().containsKey("setName");
    }

    /** True when connected to a mongos router of a sharded cluster. */
    public boolean isSharded() {
        return "isdbgrid".equals(hello().getString("msg"));
    }

    public boolean isSrvFormatOrSharded() {
        return info.getConnectionStringFormat() == ConnectionStringFormat.SRV || isSharded();
    }

    /** The members of the replica set as the server reports them; empty for other servers. */
    public List<ConnectOptions> getReplicaSetMembers() {
        List<ConnectOptions> members = new ArrayList<>();
        List<String> hosts = hello().getList("hosts", String.class, Collections.emptyList());
        String primary = hello().getString("primary");
        for (String host : hosts) {
            ConnectOptions address = toOptions(host);
            members.add(new ReplicaSetMember(address.getHost(), address.getPort(), new ReplicaMember(host, host.equals(primary))));
        }
        return members;
    }

    public List<ConnectOptions> getServers() {
        return info.getServers();
    }

    /** The server this connection talks to, as the server names itself. */
    public ConnectOptions getCurrentOptions() {
        String me = hello().getString("me");
        return me != null ? toOptions(me) : info.getServers().get(0);
    }

    private static ConnectOptions toOptions(String hostAndPort) {
        int colon = hostAndPort.lastIndexOf(':');
        return colon < 0 ? new ConnectOptions(hostAndPort, 27017)
                : new ConnectOptions(hostAndPort.substring(0, colon), Integer.parseInt(hostAndPort.substring(colon + 1)));
    }

    /** Whether the server's version is known: read from buildInfo, or set by the user where that is not allowed. */
    public boolean hasServerVersion() {
        if (version == null) {
            try {
                Document buildInfo = getDatabase("admin").runCommand(new Document("buildInfo", 1));
                version = MongoServerVersion.parseOr(buildInfo.getString("version"), null);
            } catch (MongoException e) {
                Logger.debug(e, "buildInfo failed on " + getDisplayName());
            }
        }
        return version != null;
    }

    public MongoServerVersion getServerVersion() {
        return hasServerVersion() ? version : MongoServerVersion.DEFAULT;
    }

    public void setServerVersion(MongoServerVersion version) {
        this.version = version;
    }

    public ServerInfo getServerInfo() {
        return new ServerInfo(getServerVersion());
    }

    public boolean isAtLeast(MongoServerVersion minVersion) {
        return getServerVersion().isAtLeast(minVersion);
    }

    /** The user this connection is authenticated as, with its roles; null without authentication. Read once. */
    public DbUser getDbUser() {
        if (!dbUserRead) {
            Document status = getDatabase("admin").runCommand(new Document("connectionStatus", 1));
            Document authInfo = status.get("authInfo", Document.class);
            List<Document> users = authInfo == null ? List.of() : authInfo.getList("authenticatedUsers", Document.class, List.of());
            if (users.isEmpty()) {
                dbUserRead = true;
                return null;
            }
            DbUser user = new DbUser(users.get(0).getString("user"), users.get(0).getString("db"));
            List<DbRole> roles = new ArrayList<>();
            for (Document r : authInfo.getList("authenticatedUserRoles", Document.class, List.of())) {
                roles.add(new DbRole(r.getString("role"), r.getString("db")));
            }
            user.setRoles(roles);
            dbUser = user;
            dbUserRead = true;
        }
        return dbUser;
    }

    public MongoConnectionInfo getConnectionInfo() {
        return info;
    }

    public MongoConnectionInfo getInfo() {
        return info;
    }

    public MongoConnectionInfo getConnection() {
        return info;
    }

    public MongoConnectionInfo getConfig() {
        return info;
    }

    public MongoConnectionInfo getProfile() {
        return info;
    }

    public MongoConnectionInfo getSettings() {
        return info;
    }

    public MongoConnectionInfo getOptions() {
        return info;
    }

    public MongoConnectionInfo getConnectionSettings() {
        return info;
    }

    public ColorPreferenceStore getColorSettings() {
        return ColorPreferenceStore.getOrCreate(getId());
    }

    /**
     * True where no history may be kept for the collection's deleted documents: a read-only connection or
     * one whose history setting is NEVER_ENABLED. The application's setting only decides whether the box
     * starts ticked, which the delete dialogs read themselves.
     */
    public Optional<Boolean> getCollectionHistoryOverride(String database, String collection) {
        return Optional.of(info.isReadOnly() || info.getHistorySetting() == HistorySetting.NEVER_ENABLED);
    }

    public UUID getId() {
        return info.getId();
    }

    public UUID getUuid() {
        return info.getId();
    }

    public String getName() {
        return info.getName();
    }

    public String getDisplayName() {
        return info.getName();
    }

    public String getLabel() {
        return info.getName();
    }

    public String getDescription() {
        return info.getName() + " [" + info.getServerSummary() + "]";
    }

    /** The size of one index of a collection as {indexSize: n}; empty when the server reports none. */
    public Document getIndexStats(MongoDatabase database, String collection, String indexName) {
        Document sizes = database.runCommand(new Document("collStats", collection)).get("indexSizes", Document.class);
        Object size = sizes == null ? null : sizes.get(indexName);
        return size == null ? new Document() : new Document("indexSize", size);
    }

    /** Identifies the saved connection; equal for two connections opened from the same settings. */
    public String getKey() {
        return String.valueOf(info.getId());
    }

    /** Equal for connections that share one client, and so one view of the cluster topology. */
    public int getTopologyId() {
        return System.identityHashCode(client);
    }

    /** Identifies the server (its hosts), equal for connections to the same server; see isSameServer. */
    public String getServerKey() {
        return info.getServerSummary();
    }

    /** The connection string of this connection, with the user name and without the password. */
    public String getUri() {
        return ConnectionManager.getInstance().toUriString(info, true, false, true, true);
    }

    public boolean isSameServer(Connection2 other) {
        return other != null && (client == other.client
                || Objects.equals(info.getServerSummary(), other.info.getServerSummary()));
    }

    /** True for a connection the program opened itself rather than from one of the user's saved connections. */
    public boolean isSystemConnection() {
        return ConnectionManager.getInstance().findById(getId()) == null;
    }

    public Statistics getStatistics() {
        return statistics;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isClosed() {
        return !connected;
    }

    /** Marks the connection's colour settings as in use, so that they are not pruned as stale. */
    public void persistState() {
        getColorSettings().touch();
    }

    /**
     * Saves the last connected time in the connection that the user saved; a connection never
     * saved (a test, a direct connection) stays out of the store.
     */
    public void persistSettings() {
        MongoConnectionInfo saved = ConnectionManager.getInstance().findById(getId());
        if (saved != null) {
            saved.setLastConnected(info.getLastAccessedTime());
            ConnectionManager.getInstance().updateItem(saved, saved);
        }
    }

    public void addListener(ConnectionListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ConnectionListener listener) {
        listeners.remove(listener);
    }

    /** Runs the action when the connection is closed. */
    public void addListener(Runnable onClose) {
        closeActions.add(onClose);
    }

    public void removeListener(Runnable onClose) {
        closeActions.remove(onClose);
    }

    public void addChangeListener(ConnectionChangeListener listener) {
        changeListeners.add(listener);
    }

    public void removeChangeListener(ConnectionChangeListener listener) {
        changeListeners.remove(listener);
    }

    @Override
    public void close() {
        if (!connected) {
            return;
        }
        connected = false;
        try {
            client.close();
        } catch (Exception e) {
            Logger.warn(e, "Failed to close connection " + getDescription());
        }
        listeners.forEach(l -> l.connectionClosed(this));
        closeActions.forEach(Runnable::run);
    }

    @Override
    public String toString() {
        return getDescription();
    }

    /** Reads database and collection statistics of the server in the background. */
    public final class Statistics {

        /** Reads the database's collections again; the change listeners are told when done. */
        public void refreshDatabase(String database) {
            Connection2.this.refreshDatabase(database, error -> { });
        }

        /** Reads the collection's statistics again and tells the change listeners. */
        public void refreshCollection(String database, String collection) {
            fetchCollectionStats(database, collection).addListener(
                    () -> changeListeners.forEach(l -> l.connectionChanged(Connection2.this)), Runnable::run);
        }

        /** The collStats result of a collection (count, size, indexes, ...), read in the background. */
        public ListenableFuture<Collection2> fetchCollectionStats(String database, String collection) {
            SettableFuture<Collection2> future = SettableFuture.create();
            new BackgroundTask(() -> {
                try {
                    Document stats = getDatabase(database).runCommand(new Document("collStats", collection));
                    future.set(DocumentCodec.fromDocument(stats));
                } catch (Exception e) {
                    Logger.warn(e, "Failed to read the statistics of " + database + "." + collection);
                    future.setException(e);
                }
            }, "Connection2::fetchCollectionStats").start();
            return future;
        }

        /** The collStats of each collection of the database (views left out), one document each, read in the background. */
        public void fetchStats(Connection2 connection, String database, Function<DocumentResult, ?> onResult, Consumer<Throwable> onError) {
            new BackgroundTask(() -> {
                try {
                    DocumentResult result = new DocumentResult();
                    for (String collection : connection.getCollectionNames(database, true, false)) {
                        result.add(DocumentCodec.fromDocument(connection.getDatabase(database).runCommand(new Document("collStats", collection))));
                    }
                    onResult.apply(result);
                } catch (Exception e) {
                    Logger.warn(e, "Failed to read the collection statistics of " + database);
                    onError.accept(e);
                }
            }, "Connection2::fetchStats").start();
        }

        /** The server's buildInfo as a one-document result, read in the background. */
        public void fetchBuildInfo(Connection2 connection, Consumer<DocumentResult> onResult, Consumer<Throwable> onError) {
            new BackgroundTask(() -> {
                try {
                    DocumentResult result = new DocumentResult();
                    result.add(DocumentCodec.fromDocument(connection.getDatabase("admin").runCommand(new Document("buildInfo", 1))));
                    onResult.accept(result);
                } catch (Exception e) {
                    Logger.warn(e, "Failed to read the build info of " + connection.getDescription());
                    onError.accept(e);
                }
            }, "Connection2::fetchBuildInfo").start();
        }
    }

    /** The version of the server as buildInfo reports it. */
    public static final class ServerInfo {
        private final MongoServerVersion version;

        ServerInfo(MongoServerVersion version) {
            this.version = version;
        }

        public MongoServerVersion getVersion() {
            return version;
        }

        public String getVersionString() {
            return version.toString();
        }
    }
}
